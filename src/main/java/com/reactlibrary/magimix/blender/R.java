package com.reactlibrary.magimix.blender;

public final class R {
    private R() {}
}
