// Stand-in for the map SDK's polygon (the app only removes one it holds).
package com.vietbando.vietbandosdk.annotations;

public class Polygon {
}
