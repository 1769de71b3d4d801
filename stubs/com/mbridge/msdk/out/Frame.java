// Stand-in for the Mintegral SDK's Frame (a type only: the stand-in loads no frames).
package com.mbridge.msdk.out;

public class Frame {
}
