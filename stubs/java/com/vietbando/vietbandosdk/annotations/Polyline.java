// Stand-in for the map SDK's polyline (the app only removes one it holds).
package com.vietbando.vietbandosdk.annotations;

public class Polyline {
}
