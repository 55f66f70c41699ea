// Stand-in for the Getui push SDK's logger callback (not served).
package com.igexin.sdk;

public interface IUserLoggerInterface {
    void log(String message);
}
