/*
 * Runs a singleton bridge between a Netty TCP server and an Android Activity. startServer
 * registers this object as the server's listener. The connect and disconnect callbacks then keep
 * each client both in a list and in a map keyed by the channel's short id. Each incoming message
 * is parsed for a wait number and a dining type and answered at once with status 9. When it is not
 * blank, it is also passed to the TcpServerInterFace on the UI thread. The send*MsgToClient
 * helpers build "ip///wait///status///type" strings, which sendMsgToClient rewrites as
 * comma-joined replies on that client's channel.
 */
package com.mellaDor;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nettyserver.bean.ClientChanel;
import nettyserver.netty.NettyServerListener;
import nettyserver.netty.NettyTcpServer;

/**
 * Implements the listener with String as the message type, so onMessageResponseServer receives
 * decoded text.
 */
public class TcpServer implements NettyServerListener<String> {


    private static final String TAG = "TcpServer";



    /**
     * Holds the single instance; the first getInstance call sets it and nothing here clears it.
     */
    public static TcpServer tcpServer = null;

    /**
     * Clients in connection order; it is also the lock object for connect and disconnect updates,
     * and the list scanned to find a closing channel.
     */
    List<ClientChanel> clientChanelArray=new ArrayList<ClientChanel>();

    /**
     * Maps a channel's short id to its client; every send helper looks up its target here by that
     * id.
     */
    HashMap<String,ClientChanel> hmClientChanel=new HashMap<String,ClientChanel>();

    /**
     * Activity used to post callbacks and toasts onto the main thread.
     */
    private  Activity context;


    private TcpServer(Activity context, TcpServerInterFace serverInterFace)
    {
        this.context=context;

        this.serverInterFace=serverInterFace;

    }

    
    /**
     * Receives each non-blank client message, always invoked from a Runnable posted to the UI
     * thread.
     */
    TcpServerInterFace serverInterFace;

    /**
     * Returns the shared instance and creates it on the first call; arguments passed on later
     * calls are ignored, so the first Activity and callback stay in use.
     */
    public static TcpServer getInstance(Activity context, TcpServerInterFace serverInterFace) {
        if (tcpServer == null) {
            tcpServer = new TcpServer(context,serverInterFace);
        }
        return tcpServer;
    }


    /**
     * The listener is set just before start and only when the server is not yet running, so a
     * second call while running changes nothing.
     */
    public void startServer() {
        NettyTcpServer nettyTcpServer = NettyTcpServer.getInstance();
        if (nettyTcpServer.isServerStart() == false) {
            nettyTcpServer.setListener(this);
            nettyTcpServer.start();
        }
    }


    /**
     * Disconnects only a running server; calling it when stopped does nothing.
     */
    public void stopServer() {
        NettyTcpServer nettyTcpServer = NettyTcpServer.getInstance();
        if (nettyTcpServer.isServerStart()) {
            nettyTcpServer.disconnect();
        }
    }


    public boolean isServerStart() {
        NettyTcpServer nettyTcpServer = NettyTcpServer.getInstance();
        return nettyTcpServer.isServerStart();
    }

    /**
     * msg 格式：clientIp///wait_num///print_Status///diningType，按状态码发给对应的客户端
     */
    public synchronized void sendMsgToClient(String msg,String channelId) {


        // msg must have at least four "///"-separated parts or the indexing below throws. Example:
        // "ip///7///11///fastfood" gives wait_num "7", status "11" and dining type "fastfood".
        String[] msgArray=msg.split("///");

        String clientIp=msgArray[0];
        String wait_num=msgArray[1];
        String print_Status=msgArray[2];
        String diningType=msgArray[3];

        // An unknown channel id yields null, and then the method sends nothing at all.
        final ClientChanel clientChanel=hmClientChanel.get(channelId);

        NettyTcpServer nettyTcpServer = NettyTcpServer.getInstance();

        if(clientChanel!=null) {

            // Each send below comes after this selectorChannel call on the looked-up client's
            // channel.
            nettyTcpServer.selectorChannel(clientChanel.getChannel());

            // Status 9 is echoed in comma form, e.g. "ip,7,9,fastfood"; the write result is only
            // logged.
            if(print_Status.equals("9"))
            {

                nettyTcpServer.sendMsgToServer(clientIp+","+wait_num+","+9+","+diningType, new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture channelFuture) throws Exception {
                        if (channelFuture.isSuccess()) {
                            Log.d(TAG, "Write auth successful");
                        } else {
                            Log.d(TAG, "Write auth error");
                        }
                    }
                });

            }




            // Status 11 sends two replies in order, first with status 1 and then with 11, e.g.
            // "ip,7,1,fastfood" followed by "ip,7,11,fastfood".
            if(print_Status.equals("11"))
            {

                nettyTcpServer.sendMsgToServer(clientIp+","+wait_num+","+1+","+diningType, new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture channelFuture) throws Exception {
                        if (channelFuture.isSuccess()) {
                            Log.d(TAG, "Write auth successful");
                        } else {
                            Log.d(TAG, "Write auth error");
                        }
                    }
                });




                nettyTcpServer.sendMsgToServer(clientIp+","+wait_num+","+11+","+diningType, new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture channelFuture) throws Exception {
                        if (channelFuture.isSuccess()) {
                            Log.d(TAG, "Write auth successful");
                        } else {
                            Log.d(TAG, "Write auth error");
                        }
                    }
                });

            }


        // Statuses 12, 100 and 101 are relayed unchanged in the same comma form; any status not
        // matched by these branches sends nothing.
        if(print_Status.equals("12"))
        {

            nettyTcpServer.sendMsgToServer(clientIp+","+wait_num+","+12+","+diningType, new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture channelFuture) throws Exception {
                    if (channelFuture.isSuccess()) {
                        Log.d(TAG, "Write auth successful");
                    } else {
                        Log.d(TAG, "Write auth error");
                    }
                }
            });

        }


            if(print_Status.equals("100"))
            {

                nettyTcpServer.sendMsgToServer(clientIp+","+wait_num+","+100+","+diningType, new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture channelFuture) throws Exception {
                        if (channelFuture.isSuccess()) {
                            Log.d(TAG, "Write auth successful");
                        } else {
                            Log.d(TAG, "Write auth error");
                        }
                    }
                });

            }


            if(print_Status.equals("101"))//客户端不在此服务器
            {

                nettyTcpServer.sendMsgToServer(clientIp+","+wait_num+","+101+","+diningType, new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture channelFuture) throws Exception {
                        if (channelFuture.isSuccess()) {
                            Log.d(TAG, "Write auth successful");
                        } else {
                            Log.d(TAG, "Write auth error");
                        }
                    }
                });

            }

        }

    }


    /**
     * Missing fields fall back to defaults: wait_num is part 3 (otherwise "0") and diningType is
     * part 5 (otherwise "fastfood"). For example, "a///b///c///7///d///dine" gives "7" and "dine",
     * while "a///b///c" gives "0" and "fastfood".
     */
    @Override
    public void onMessageResponseServer(final String msg,final String uniqueId) {
        Log.e(TAG, "onMessageResponseServer:ChannelId:" + uniqueId);


        ClientChanel clientChanel=hmClientChanel.get(uniqueId);


        String[] msgArray=msg.split("///");

        // An out-of-range index throws, and the empty catch then keeps the default.
        String wait_num="0";
        try{
         wait_num=msgArray[3];
        }catch (Exception e)
        {}


        try{
            String diningType1=msgArray[4];
        }catch (Exception e)
        {}

        String diningType="fastfood";
       try{
           diningType=msgArray[5];
       }catch (Exception e)
       {}






        // Final copies are needed so the anonymous Runnable below can capture them.
        final String finalWait_num = wait_num;
        final String finalDiningType = diningType;



        //给客户端发信息

        sendResponseMsgToClient(finalWait_num,diningType,uniqueId);


        // The status-9 reply has already been sent before this check, so even a blank message is
        // answered; only the UI callback is skipped.
        if (!(msg == null || msg.trim().length() == 0)) {


            // gotClientMsg runs on the main thread. Any exception it throws is printed and dropped
            // there, not passed back to the Netty callback.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {


                        serverInterFace.gotClientMsg(msg,uniqueId, finalWait_num,finalDiningType);



                    } catch (Exception e) {
                       e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Sends the status-9 reply, e.g. "ip,7,9,fastfood", to the client with this channel id.
     * uniqueId must be registered, because the lookup result is dereferenced for the client
     * address.
     */
    public void sendResponseMsgToClient(String wait_num, String diningType, String uniqueId)
    {


        ClientChanel clientChanel=hmClientChanel.get(uniqueId);
        //发响应
        sendMsgToClient(clientChanel.getClientIp()+"///"+wait_num+"///9"+"///"+diningType,uniqueId);

    }



    /**
     * Same pattern with status 11, which sendMsgToClient expands into two writes: status 1, then
     * status 11.
     */
    public void sendDeliveryMsgToClient(String wait_num, String diningType, String uniqueId)
    {

        ClientChanel clientChanel=hmClientChanel.get(uniqueId);
        //发响应
        sendMsgToClient(clientChanel.getClientIp()+"///"+wait_num+"///11"+"///"+diningType,uniqueId);

    }

    /**
     * Same pattern with status 12.
     */
    public void sendPrintedMsgToClient(String wait_num, String diningType, String uniqueId)
    {


        ClientChanel clientChanel=hmClientChanel.get(uniqueId);
        //发响应
        sendMsgToClient(clientChanel.getClientIp()+"///"+wait_num+"///12"+"///"+diningType,uniqueId);

    }

    /**
     * Same pattern with status 100.
     */
    public void sendAlreadyInThisMsgToClient(String wait_num, String diningType, String uniqueId)
    {



        ClientChanel clientChanel=hmClientChanel.get(uniqueId);
        //发响应
        sendMsgToClient(clientChanel.getClientIp()+"///"+wait_num+"///100"+"///"+diningType,uniqueId);

    }



    /**
     * Same pattern with status 101.
     */
    public void sendNotInThisMsgToClient(String wait_num, String diningType, String uniqueId)
    {


        ClientChanel clientChanel=hmClientChanel.get(uniqueId);
        //发响应
        sendMsgToClient(clientChanel.getClientIp()+"///"+wait_num+"///101"+"///"+diningType,uniqueId);
    }







    /**
     * Only logs and shows a toast. The toast is posted through runOnUiThread so it appears on the
     * main thread, whatever thread makes this call.
     */
    @Override
    public void onStartServer() {
        //服务器启动了
        Log.e(TAG, "onStartServer");

        

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, " onStartServer", Toast.LENGTH_LONG).show();
            }
        });


    }

    /**
     * Only logs; the client list and map are left as they are.
     */
    @Override
    public void onStopServer() {
        //服务器断开了

        Log.e(TAG, "onStopServer");


    }


    /**
     * Registers a new client under its channel's short id, the same key later used by the sends
     * and by the disconnect scan. The remote address string, the channel and that id are passed to
     * ClientChanel.
     */
    @Override
    public void onChannelConnect(Channel channel) {
        String address=channel.remoteAddress().toString();
        final ClientChanel clientChanel = new ClientChanel(address,channel,channel.id().asShortText());

        String channleId=channel.id().asShortText();


        // The map and the list are updated together under the list's lock, so the disconnect scan,
        // which takes the same lock, sees both changes at once.
        synchronized (clientChanelArray) {
            hmClientChanel.put(channleId,clientChanel);
            clientChanelArray.add(clientChanel);

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, clientChanel.getClientIp() + " 建立连接", Toast.LENGTH_LONG).show();
                }
            });
        }

        
    }

    /**
     * Removes the client whose short id matches the closing channel from both the list and the
     * map, then shows a toast; a channel that was never registered leaves both untouched.
     */
    @Override
    public void onChannelDisConnect(io.netty.channel.Channel channel) {


        Log.e(TAG, "onChannelDisConnect:ChannelId"  + channel.id().asShortText());


        synchronized (clientChanelArray) {
        int nsize = clientChanelArray.size();
        for (int i = 0; i < nsize; i++) {
            final ClientChanel clientChanel = clientChanelArray.get(i);

            // Returning right after the removal stops the loop, so the shrunken list is never
            // indexed with the old size.
            if (clientChanel.getShortId().equals(channel.id().asShortText())) {
                synchronized (clientChanelArray) {
                    clientChanelArray.remove(clientChanel);

                    hmClientChanel.remove(clientChanel.getShortId());
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "disconncect "+clientChanel.getClientIp());
                            Toast.makeText(context,clientChanel.getClientIp()+ " 断开连接", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                return;
            }
        }
        }
    }
}
