package com.welvirel.vietbando.annotation.location;

/**
 * Type of LooperThreadFused's position tracker fields, which the code declares but never sets or
 * calls; so it has no members.
 */
class Tracker1D {
}
