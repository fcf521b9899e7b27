package com.gardebex.prtripsland_android;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Names carry the app package prefix and must match the declared permissions.
         */
        public static final String C2D_MESSAGE="com.gardebex.prtripsland_android.permission.C2D_MESSAGE";

        //para los mapas
        public static final String MAPS_RECEIVE="com.gardebex.prtripsland_android.permission.MAPS_RECEIVE";
    }
}
