package com.reactlibrary.magimix.scales;

public final class R {
     private R(){
        // Private constructor to prevent instantiation
    }
}
