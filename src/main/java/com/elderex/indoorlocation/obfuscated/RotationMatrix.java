package com.elderex.indoorlocation.obfuscated;

/**
 * 4x4 row-major rotation matrix (device to world frame), identity by default.
 */
public class RotationMatrix
{
    public float[] matrix = new float[16];

    public RotationMatrix()
    {
        matrix[0] = 1f;
        matrix[5] = 1f;
        matrix[10] = 1f;
        matrix[15] = 1f;
    }
}
