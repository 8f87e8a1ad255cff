/*
 * Holds socket connection settings as public fields with getters. createDefault returns a new,
 * filled-in instance, and Builder changes the SocketOptions object it was given in place; build
 * returns that same object. Because nothing is copied, an options object passed to
 * Builder(SocketOptions) is altered by the setters and is the one the build call returns.
 */
package socket.config;

import com.beldano.sdk.bean.SocketAddress;

import java.nio.ByteOrder;

import socket.reconnect.ReconnectPolicy;

import protocol.ReaderProtocol;

/**
 * 描述：  配置选项
 */
public class SocketOptions {

    /**
     * 设置服务器地址和端口
     */
    public SocketAddress remoteAddress;

    /**
     * Only direct field access sets this: createDefault leaves it null and Builder has no setter
     * for it.
     */
    public SocketAddress localAddress;

    /**
     * 字节序策略
     */
    public ByteOrder byteOrder;

    /**
     * 数据读取格式封装
     */
    public ReaderProtocol readerProtocol;


    /**
     * 队列大小
     */
    public int queueSize;

    /**
     * 批处理大小
     */
    public int batchSize;

    /**
     * 连接超时时间
     */
    public long connectTimeout;

    /**
     * 最大重试次数
     */
    public int maxRetries;

    /**
     * 读写操作超时时间（毫秒）
     */
    public int timeoutMillis;

    /**
     * 缓存大小
     */
    public int bufferSize;

    /**
     * 重连管理
     */
    public ReconnectPolicy reconnectPolicy;

    /**
     * 解码器
     */
    public Decoder decoder;

    /**
     * 业务处理器
     */
    public SocketHandler handler;

    /**
     * 消息ID解析器
     */
    public BaseDataParser msgIdParser;

    /**
     * 心跳间隔（毫秒）
     */
    public long heartbeatInterval;

    /**
     * Defaults: 10000 connect timeout, 10000 ms read/write timeout, 1024 buffer, queue 100, batch
     * 50, big-endian, 5 retries, 10000 ms heartbeat and the default reconnect policy. Remote and
     * local address, reader protocol and msg id parser start null; decoder and handler are never
     * set here and stay null.
     */
    public static SocketOptions createDefault() {
        // Each call creates a new object, so builders that start from different createDefault
        // calls never share state.
        SocketOptions options = new SocketOptions();
        options.remoteAddress = null;
        options.localAddress = null;

        options.connectTimeout = 10000;
        options.readerProtocol = null;
        options.bufferSize = 1024;
        options.timeoutMillis = 10000;
        options.queueSize = 100;
        options.batchSize = 50;
        options.byteOrder = ByteOrder.BIG_ENDIAN;
        options.maxRetries = 5;

        // Each options object gets its own ReconnectPolicy instance.
        options.reconnectPolicy = new ReconnectPolicy();
        options.msgIdParser = null;
        options.heartbeatInterval = 10000;
        return options;
    }

    public ByteOrder getByteOrder() {
        return byteOrder;
    }

    public ReaderProtocol getReaderProtocol() {
        return readerProtocol;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public ReconnectPolicy getReconnectPolicy() {
        return reconnectPolicy;
    }

    public Decoder getDecoder() {
        return decoder;
    }

    public SocketHandler getHandler() {
        return handler;
    }

    public long getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public SocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    public SocketAddress getLocalAddress() {
        return localAddress;
    }

    public BaseDataParser getMsgIdParser() {
        return msgIdParser;
    }

    /**
     * Offers setters only for remote address, reader protocol, connect timeout and msg id parser;
     * other fields keep whatever the starting options hold.
     */
    public static class Builder {
        /**
         * The same instance that build returns, so setters called after build still change the
         * built options.
         */
        public SocketOptions options;

        public Builder() {
            // Starts from a fresh set of defaults, so changes made through this builder never
            // reach other option objects.
            this(SocketOptions.createDefault());
        }

        public Builder(SocketOptions defaultOptions) {
            // Keeps the reference rather than a copy, so the caller's object is the one the
            // setters change.
            this.options = defaultOptions;
        }

        public Builder setRemoteAddress(SocketAddress remoteAddress) {
            this.options.remoteAddress = remoteAddress;
            return this;
        }

        public Builder setReaderProtocol(ReaderProtocol value) {
            this.options.readerProtocol = value;
            return this;
        }

        public Builder setConnectTimeout(long connectTimeout) {
            this.options.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setMsgIdParser(BaseDataParser value) {
            this.options.msgIdParser = value;
            return this;
        }

        public SocketOptions build() {
            return this.options;
        }
    }
}
