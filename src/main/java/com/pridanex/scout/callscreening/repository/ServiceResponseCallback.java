/*
 * Receives callbacks from the bound service for ScoutServiceClient through the ServiceResponse
 * stub. Only results and messages are acted on, and only by logging them under the client's tag.
 * The file, byte-array and flag callbacks do nothing.
 */
package com.pridanex.scout.callscreening.repository;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.alrivex.service.ServiceResponse;

class ServiceResponseCallback extends ServiceResponse.ServiceResponseStub {
    final ScoutServiceClient owner;
    ServiceResponseCallback(ScoutServiceClient serviceClient) {
        owner = serviceClient;
    }

    @Override
    public void onFileReady(ParcelFileDescriptor parcelFileDescriptor) {

    }

    @Override
    public void onDataReceived(byte[] bytes) {

    }

    @Override
    public void onResult(String result) {
        // Every result string is logged with an error prefix, whatever its content.
        Log.d(ScoutServiceClient.TAG, "service error: " + result);
    }

    @Override
    public void onFlag(boolean flag) {

    }

    @Override
    public void onMessage(String message) {
        Log.d(ScoutServiceClient.TAG, "service request success: " + message);
    }
}
