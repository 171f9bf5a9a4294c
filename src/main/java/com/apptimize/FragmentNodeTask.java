/*
 * Applies a ViewNode to a fragment held by a pager. When run, it builds a descriptor with
 * JsonMapFactory.createForObject from a fixed key, the fragment's runtime class and its page
 * position, then applies that descriptor with the pager tracker's idSource.
 */
package com.apptimize;

class FragmentNodeTask extends Flags {
    private static final String lookupKey;
    final Object fragment;
    final int position;
    final FragmentPager pager;
    final ViewNode viewNode;

    static {
        // Decodes the XOR-obfuscated string.
        char[] chars = "".toCharArray();
        int i = 0;
        // Each character is XORed with one of five keys, chosen by its index modulo 5, so every
        // fifth character shares a key.
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        lookupKey = new String(chars).intern();
    }

    FragmentNodeTask(FragmentPager pager, Object fragment, int position, ViewNode viewNode) {
        super();
        this.pager = pager;
        this.fragment = fragment;
        this.position = position;
        this.viewNode = viewNode;
    }

    @Override
    public void run() {
        // getClass is called at run time, so the descriptor names the fragment's concrete class,
        // even when that is a subclass. The fragment must be non-null. The position is boxed to an
        // Integer, and the third argument is passed as null.
        this.viewNode.apply(JsonMapFactory.createForObject(lookupKey, this.fragment.getClass(), null, Integer.valueOf(this.position)), this.pager.tracker.idSource);
    }
}
