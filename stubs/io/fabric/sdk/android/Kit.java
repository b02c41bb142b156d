// Stand-in for the Kit type of the Fabric SDK (the crash reporting service's start-up library), which no registry
// serves: the base of the parts handed to Fabric.with; the app's code only passes a Crashlytics to it.
package io.fabric.sdk.android;

public abstract class Kit {
}
