/*
 * Allow-lists for device names and service UUIDs: an empty list matches anything; otherwise a
 * value passes only if the list contains it.
 */
package com.velrivik.lib.ble.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleFilter {
    private List<String> uuidFilter = new ArrayList<>();
    private List<String> nameFilter = new ArrayList<>();

    public boolean isContainName(String str){
        return nameFilter.isEmpty()||nameFilter.contains(str);
    }

    public boolean isContainUuid(UUID uuid){
        if (uuidFilter.isEmpty()){
            return true;
        }
        // Compared as uuid.toString(), the lowercase hyphenated form, so entries must be added in
        // that form; a null uuid fails once any UUID filter exists.
        return uuid!=null&& uuidFilter.contains(uuid.toString());

    }


    public void addNameFilter(String str){
        nameFilter.add(str);
    }

    public void addUuidFilter(String str){
        uuidFilter.add(str);
    }
}
