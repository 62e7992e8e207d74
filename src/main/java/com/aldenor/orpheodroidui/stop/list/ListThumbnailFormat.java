/*
 * Row thumbnail layouts; property text is parsed into these with valueOf, so the names must match
 * exactly.
 */
package com.aldenor.orpheodroidui.stop.list;

public enum ListThumbnailFormat {
    LeftAlign,
    FullWidthFixedHeight,
    FullWidthAutoHeight
}
