package com.jaltalor.ad.loader;

public final class IdPool {

    private final String[] names;
    private int index = 0;

    private IdPool(String[] names) {
        this.names = names;
    }

    // The slot config lists slot names separated by ',' (e.g. "a,b,c"); null or empty yields "".
    public static IdPool parse(String config) {
        String[] names = config == null ? new String[0] : config.trim().split("\\s*,\\s*");
        return new IdPool(names.length == 0 ? new String[]{""} : names);
    }

    public synchronized String next() {
        String name = names[index];
        index = (index + 1) % names.length;
        return name;
    }

    @Override
    public String toString() {
        return String.join(",", names);
    }
}
