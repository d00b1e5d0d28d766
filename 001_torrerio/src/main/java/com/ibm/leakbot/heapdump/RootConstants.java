package com.ibm.leakbot.heapdump;

/**
 * Root kinds as bits, for the root kind byte each object carries in the -reach file. The low
 * seven bits hold the kinds; the top bit (0x80) is left to the users.
 */
public interface RootConstants {

    public static class Util {

        private Util() {
        }

        /**
         * Maps a root record's letter (see ConverterConstants) to its kind bit. Kinds that are
         * alike share a bit: the two stack kinds, and the two JNI kinds. An unknown letter gives 0.
         */
        public static int toBit(char rootLetter) {
            switch (rootLetter) {
            case ConverterConstants.STATIC_ROOT:
                return 0x01;
            case ConverterConstants.THREAD_ROOT:
                return 0x02;
            case ConverterConstants.JAVA_STACK_ROOT:
            case ConverterConstants.NATIVE_STACK_ROOT:
                return 0x04;
            case ConverterConstants.JNI_LOCAL_ROOT:
            case ConverterConstants.JNI_GLOBAL_ROOT:
                return 0x08;
            case ConverterConstants.HELD_BY_MONITOR_ROOT:
                return 0x10;
            case ConverterConstants.SYNTHETIC_ROOT:
                return 0x20;
            case ConverterConstants.UNKNOWN_ROOT:
                return 0x40;
            default:
                return 0;
            }
        }
    }
}
