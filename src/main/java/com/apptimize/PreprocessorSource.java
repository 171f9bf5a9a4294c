package com.apptimize;

import java.util.List;

/**
 * The chain of {@link Preprocessor}s still to run: the first one and the chain after it.
 */
final class PreprocessorSource {
    private final Preprocessor preprocessor;
    private final PreprocessorSource next;

    private PreprocessorSource(Preprocessor preprocessor, PreprocessorSource next) {
        this.preprocessor = preprocessor;
        this.next = next;
    }

    // Null when there is nothing left to run
    static PreprocessorSource of(List<Preprocessor> preprocessors) {
        PreprocessorSource source = null;
        for (int i = preprocessors.size() - 1; i >= 0; i--) {
            if (preprocessors.get(i) != null) {
                source = new PreprocessorSource(preprocessors.get(i), source);
            }
        }
        return source;
    }

    Preprocessor getPreprocessor() {
        return preprocessor;
    }

    PreprocessorSource getNext() {
        return next;
    }

    PreprocessorSource getSource() {
        return next;
    }
}
