// Stand-in for the push SDK's GTCmdMessage (the SDK is served by no registry here): the result of
// an SDK command, which the app ignores.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
