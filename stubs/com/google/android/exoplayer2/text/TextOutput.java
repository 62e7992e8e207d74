// Stand-in for ExoPlayer 2.11 (not served by any registry): receives the current subtitle cues.
package com.google.android.exoplayer2.text;

import java.util.List;

public interface TextOutput {

    void onCues(List<Cue> cues);
}
