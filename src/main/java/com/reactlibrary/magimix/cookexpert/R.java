package com.reactlibrary.magimix.cookexpert;

public final class R {
    private R() {}
}
