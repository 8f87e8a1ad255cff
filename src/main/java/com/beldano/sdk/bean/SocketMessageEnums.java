/*
 * Groups the outgoing socket message types: each nested class only calls a SocketMessageProtocol
 * constructor with its own fixed cmd code, 100 for the heartbeat and 201 to 210 for the rest. The
 * data string becomes bytes in the platform default charset, which is UTF-8 on Android, and null
 * data throws NullPointerException. msgId comes from the caller (GameReportMsg, AdReportMsg), from
 * a fixed value per class (10086 to 10090), or stays at the default 0 (HeartBeatMsg, LoginMsg,
 * SaveUserInfoMsg, SaveGameConfigMsg).
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

public class SocketMessageEnums implements Serializable {

    public static class HeartBeatMsg extends SocketMessageProtocol implements Serializable {
        public HeartBeatMsg(){
            // Header 0 and an empty body, so the frame is the 14-byte header plus whatever
            // encodeBody returns for zero bytes.
            super((short) 100, 0, new byte[]{});
        }
    }

    public  static  class LoginMsg extends SocketMessageProtocol implements Serializable{
        public LoginMsg(int header,String data){
            super((short) 201, header, data.getBytes());
        }
    }

    public  static  class GameReportMsg extends SocketMessageProtocol implements Serializable{
        public GameReportMsg(int header,int msgId,String data){
                super((short) 202, header,msgId, data.getBytes());
        }
    }

    public  static  class AdReportMsg extends SocketMessageProtocol implements Serializable{
        public AdReportMsg(int header,int msgId,String data){
                super((short) 203, header,msgId, data.getBytes());
        }
    }


    public  static  class SaveUserInfoMsg extends SocketMessageProtocol implements Serializable{
        public SaveUserInfoMsg(int header, String data){
                super((short) 204, header, data.getBytes());
        }
    }


    public  static  class GetUserGameMsg extends SocketMessageProtocol implements Serializable{
        public GetUserGameMsg(int header,String data){
            // msgId is fixed here, while GameReportMsg and AdReportMsg take it from the caller;
            // each class with a fixed id uses a different one.
            super((short) 205, header, 10086,data.getBytes());
        }
    }

    public  static  class SaveGameConfigMsg extends SocketMessageProtocol implements Serializable{
        public SaveGameConfigMsg(int header,String data){
            super((short) 206, header, data.getBytes());
        }
    }
    public  static  class GetGameConfigMsg extends SocketMessageProtocol implements Serializable{
        public GetGameConfigMsg(int header,String data){
                super((short) 207, header, 10087,data.getBytes());
        }
    }

    public  static  class ActiveReportMsg extends SocketMessageProtocol implements Serializable{
        public ActiveReportMsg(int header,String data){
            super((short) 208, header, 10088,data.getBytes());
        }
    }

    public  static  class FirstStartReportMsg extends SocketMessageProtocol implements Serializable{
        public FirstStartReportMsg(int header,String data){
            super((short) 209, header, 10089,data.getBytes());
        }
    }

    public  static  class ExchangeGameProp extends SocketMessageProtocol implements Serializable{
        public ExchangeGameProp(int header,String data){
            super((short) 210, header, 10090,data.getBytes());
        }
    }

}
