// Stand-in for the EaseUI EaseConstant (base of the app's hx.Constant).
package com.hyphenate.easeui;

public class EaseConstant {
}
