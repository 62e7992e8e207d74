package com.aldenor.orpheodroidmodel;

public final class R {

    private R() {}

    public static final class raw {

        private raw(){}

        public static final int tour = 2131755498;
        public static final int tourset = 2131755499;
    }

    public static final class mipmap {

        private mipmap(){}

        public static final int ic_launcher = 2131623936;
    }
}
