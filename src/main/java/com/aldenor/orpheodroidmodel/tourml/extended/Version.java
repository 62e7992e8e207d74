package com.aldenor.orpheodroidmodel.tourml.extended;

/********************************************
 *
 * A version entry of {@link Versions}; nothing reads its content yet.
 *
 */

public class Version {
}
