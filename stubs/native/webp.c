/*
 * Stand-in for the native library "webp" that the comic reader CartoonShowActivity loads with
 * System.loadLibrary (the real one is not available here). The app declares no native method
 * that binds to it, so this library has no JNI functions: loading it is all it is for. Built
 * by .ci/prepare with gcc into target/native.
 */
