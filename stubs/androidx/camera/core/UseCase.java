// Stand-in for CameraX camera-core 1.0 (not served by any registry): what ProcessCameraProvider binds.
package androidx.camera.core;

public abstract class UseCase {

    UseCase() {
    }
}
