package android.os;

/**
 * Seen only by the test JVM's system class loader (RxJava 1 and Conscrypt look it up there); the
 * Robolectric sandbox reads the real class from android-all. See the surefire notes in pom.xml.
 */
public class Build { public static class VERSION { public static final int SDK_INT = 0; } }
