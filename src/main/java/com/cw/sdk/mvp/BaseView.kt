/*
 * Marker type with no members that Presenter uses to bound its view parameter.
 */
package com.cw.sdk.mvp

interface BaseView
