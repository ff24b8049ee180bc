package androidx.emoji.text;

/**
 * Stands in for androidx.emoji's EmojiCompat (not served): it hands the configuration on to
 * androidx.emoji2's EmojiCompat.
 */
public class EmojiCompat {
    private EmojiCompat() {
    }

    public static void init(Config config) {
        androidx.emoji2.text.EmojiCompat.init(config.config);
    }

    /**
     * Wraps the androidx.emoji2 configuration that init hands on.
     */
    public abstract static class Config {
        final androidx.emoji2.text.EmojiCompat.Config config;

        Config(androidx.emoji2.text.EmojiCompat.Config config) {
            this.config = config;
        }

        public Config setReplaceAll(boolean replaceAll) {
            config.setReplaceAll(replaceAll);
            return this;
        }
    }
}
