// Stand-in for GrowingIO's @Instrumented marker on instrumented listener methods; it has no effect.
package com.growingio.android.sdk.instrumentation;

public @interface Instrumented {
}
