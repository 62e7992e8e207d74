/*
 * Wraps one Transform in a public, non-final field, so any holder of the wrapper can replace it.
 */
package com.elderex.indoorlocation.obfuscated;

import com.elderex.indoorlocation.implementation.content.resource.Transform;

public class TransformHolder {
    public Transform transform;

    public TransformHolder(Transform transform) {
        this.transform = transform;
    }
}
