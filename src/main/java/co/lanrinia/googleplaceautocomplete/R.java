package co.lanrinia.googleplaceautocomplete;

public final class R {
    public static final class attr {

        public static final int delay=0x7f010250;
        public static final int key=0x7f01024f;
        public static final int sensor=0x7f01024e;
        public static final int type=0x7f01024d;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020143;
    }
    public static final class styleable {
        public static final int[] googleplaces={
                0x7f01024d, 0x7f01024e, 0x7f01024f,
                0x7f010250
        };
        public static final int googleplaces_delay=3;
        public static final int googleplaces_key=2;
        public static final int googleplaces_sensor=1;
        public static final int googleplaces_type=0;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b002c;
        public static final int activity_vertical_margin=0x7f0b0067;
    }
    public static final class id {
    }
    public static final class layout {

        public static final int activity_main=0x7f04002f;
    }
    public static final class string {

        public static final int app_name=0x7f0a009c;
    }
}
