package com.welvirel.vietbando.utils;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.protobuf.ByteString;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.welvirel.vietbando.AppSharedPreferences;
import com.welvirel.vietbando.dbs.OfflineDatabase;
import com.welvirel.vietbando.screen.DFCamera;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

import vdfs.MQStreetview;

/**
 * Publishes photo points on a background thread as two vdfs.MQStreetview messages joined by one
 * uuid: MQ_Streetview_Metadata, then MQ_Streetview_Buffer with the photo's bytes; each message's
 * type property names it. Broker and queue come from the system property in SETTING: an amqp URI,
 * '#', the queue name. Every instance is one session.
 */
public class RabbitMQUtils {
    public static final String SETTING = "vietbando.rabbitmq";
    private final String mSessionId = UUID.randomUUID().toString();

    public void sendRabbitMQ(Context context, OfflineDatabase.OfflineModel model) {
        sendRabbitMQ(context, model.extra, new Gson().fromJson(model.data, DFCamera.MetaData.class));
    }

    public void sendRabbitMQ(Context context, final String path, final DFCamera.MetaData data) {
        final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String user = AppSharedPreferences.getInstance(context).getUserName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] setting = System.getProperty(SETTING, "amqp://guest:guest@127.0.0.1:5672#streetview").split("#");
                    File file = new File(path);
                    byte[] bytes = new byte[(int) file.length()];
                    DataInputStream in = new DataInputStream(new FileInputStream(file));
                    in.readFully(bytes);
                    in.close();
                    String uuid = UUID.randomUUID().toString();
                    MQStreetview.MQ_Streetview_Metadata metadata = MQStreetview.MQ_Streetview_Metadata.newBuilder()
                            .setUuid(uuid).setDeviceId(String.valueOf(deviceId)).setUser(user).setSessionId(mSessionId)
                            .setLatitude(data.position.getLatitude()).setLongitude(data.position.getLongitude())
                            .setCapturedTime(data.time).setSpeed(data.speed).setHeading(data.heading)
                            .setName(data.name).setAddress(data.address).build();
                    MQStreetview.MQ_Streetview_Buffer buffer = MQStreetview.MQ_Streetview_Buffer.newBuilder()
                            .setUuid(uuid).setBuffer(ByteString.copyFrom(bytes)).build();

                    ConnectionFactory factory = new ConnectionFactory();
                    factory.setUri(setting[0]);
                    Connection connection = factory.newConnection();
                    Channel channel = connection.createChannel();
                    channel.queueDeclare(setting[1], true, false, false, null);
                    channel.basicPublish("", setting[1], new AMQP.BasicProperties.Builder()
                            .type("MQ_Streetview_Metadata").build(), metadata.toByteArray());
                    channel.basicPublish("", setting[1], new AMQP.BasicProperties.Builder()
                            .type("MQ_Streetview_Buffer").build(), buffer.toByteArray());
                    connection.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
