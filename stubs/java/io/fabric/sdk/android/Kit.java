// Stand-in for a Fabric Kit (Fabric is not served): the type of a service handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
