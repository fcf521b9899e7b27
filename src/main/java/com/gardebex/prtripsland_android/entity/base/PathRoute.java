package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;

/**
 * Class PathRoute
 * Mapping entity PathRoute
 */
public class PathRoute extends Entity {
}
