package app.torlenix.netlib;

public final class R {


    ///////////// Public Static Reference-Mapping Classes //////////////
    public static final class drawable{
        public static final int ic_launcher = 0x7f020066;
    }

    public static final class string{
        public static final int blank = 0x7f05002d;
        public static final int noCacheMessage = 0x7f05002e;
        public static final int noCacheTitle = 0x7f05002f;
        public static final int noNetworkMessage = 0x7f050030;
        public static final int noNetworkTitle = 0x7f050031;
    }

}
