// Stand-in for HMS AGConnect's AGConnectInstance.
package core;

public interface RegisteredInstance {
}
