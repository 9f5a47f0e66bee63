/*
 * Adds nothing and only exposes UnityPlayerNativeActivity under this package.
 */
package com.renmenex.yy.yj;

public class UnityPlayerActivity extends UnityPlayerNativeActivity
{
}
