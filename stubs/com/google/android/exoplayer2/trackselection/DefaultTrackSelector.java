// Stand-in for ExoPlayer 2.11 (not served by any registry): holds the preferred audio language.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    private String preferredAudioLanguage;

    public ParametersBuilder buildUponParameters() {
        return new ParametersBuilder(preferredAudioLanguage);
    }

    public void setParameters(ParametersBuilder parametersBuilder) {
        preferredAudioLanguage = parametersBuilder.preferredAudioLanguage;
        invalidate();
    }

    public String getPreferredAudioLanguage() {
        return preferredAudioLanguage;
    }

    /**
     * Unlike ExoPlayer's, this builder holds only the audio language and has no build method.
     */
    public static final class ParametersBuilder {

        private String preferredAudioLanguage;

        private ParametersBuilder(String preferredAudioLanguage) {
            this.preferredAudioLanguage = preferredAudioLanguage;
        }

        public ParametersBuilder setPreferredAudioLanguage(String preferredAudioLanguage) {
            this.preferredAudioLanguage = preferredAudioLanguage;
            return this;
        }
    }
}
