/*
 * Supplies one static EGL whose query side always reports success: a fixed display, version 1.4
 * from eglInitialize, one configuration from eglChooseConfig, and EGL_SUCCESS from eglGetError.
 * Every call that would create, use, query or release a context, surface or buffer throws
 * UnsupportedOperationException instead. getEGL returns the same instance to every caller.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Test class path only: Robolectric has no EGL, and it never loads javax.* classes into its sandbox,
 * so android-all's EGLContext (whose EGL is native) cannot be shadowed. This one comes first on the
 * test class path and keeps the framework class's shape. Its EGL answers what libGDX's
 * AndroidGraphics asks before it makes its GLSurfaceView (checkGL20): a display with one GLES 2.0
 * configuration. Nothing draws under Robolectric: the GL thread waits for a surface that never
 * comes, so the rest of EGL is never reached.
 */
public abstract class EGLContext {
    /**
     * Created once when the class initializes, and shared by every getEGL caller.
     */
    private static final EGL EGL_INSTANCE = new HostEgl();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    static final class HostEgl implements EGL10 {
        /**
         * A single empty display object, returned by eglGetDisplay whatever native display is
         * passed.
         */
        private static final EGLDisplay DISPLAY = new EGLDisplay() {
        };

        /**
         * Returns the exception instead of throwing it, so each call site can write throw noEgl()
         * and the compiler accepts those methods without a return value.
         */
        private static UnsupportedOperationException noEgl() {
            return new UnsupportedOperationException("no EGL under Robolectric");
        }

        @Override
        public EGLDisplay eglGetDisplay(Object nativeDisplay) {
            return DISPLAY;
        }

        @Override
        public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
            // Writes major 1 and minor 4 into the caller's array, which must hold at least two
            // ints or this throws ArrayIndexOutOfBoundsException.
            majorMinor[0] = 1;
            majorMinor[1] = 4;
            return true;
        }

        @Override
        public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize,
                int[] numConfig) {
            // The count is 1 even when configs is null, as in a count-only query. configs[0] is
            // filled only when an array with room is given, and each call makes a new EGLConfig
            // object.
            numConfig[0] = 1;
            if (configs != null && configSize > 0) {
                configs[0] = new EGLConfig() {
                };
            }
            return true;
        }

        @Override
        public boolean eglTerminate(EGLDisplay display) {
            // Nothing was set up, so terminating has nothing to release and succeeds.
            return true;
        }

        @Override
        public int eglGetError() {
            // Fixed at EGL_SUCCESS, since no method here records an error; the failing methods
            // throw instead.
            return EGL_SUCCESS;
        }

        @Override
        public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
            throw noEgl();
        }

        @Override
        public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext,
                int[] attribList) {
            // Throws rather than returning a missing context, so any code that goes past the
            // configuration check fails at once.
            throw noEgl();
        }

        @Override
        public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
            throw noEgl();
        }

        @Override
        public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap,
                int[] attribList) {
            throw noEgl();
        }

        @Override
        public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow,
                int[] attribList) {
            throw noEgl();
        }

        @Override
        public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
            throw noEgl();
        }

        @Override
        public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            throw noEgl();
        }

        @Override
        public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
            throw noEgl();
        }

        @Override
        public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
            throw noEgl();
        }

        @Override
        public EGLContext eglGetCurrentContext() {
            // The current context, display and surface queries throw too, rather than reporting
            // that none is current.
            throw noEgl();
        }

        @Override
        public EGLDisplay eglGetCurrentDisplay() {
            throw noEgl();
        }

        @Override
        public EGLSurface eglGetCurrentSurface(int readdraw) {
            throw noEgl();
        }

        @Override
        public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
            throw noEgl();
        }

        @Override
        public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
            throw noEgl();
        }

        @Override
        public String eglQueryString(EGLDisplay display, int name) {
            throw noEgl();
        }

        @Override
        public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
            throw noEgl();
        }

        @Override
        public boolean eglReleaseThread() {
            throw noEgl();
        }

        @Override
        public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            throw noEgl();
        }

        @Override
        public boolean eglWaitGL() {
            throw noEgl();
        }

        @Override
        public boolean eglWaitNative(int engine, Object bindTarget) {
            throw noEgl();
        }
    }
}
