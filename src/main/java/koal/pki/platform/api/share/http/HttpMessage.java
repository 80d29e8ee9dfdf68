/*
 * Gives a blocking HTTP client over Netty: the constructor connects and attaches an
 * HttpResponseHandler, query hands encoded requests to that handler and blocks for one answer per
 * request, and releaseExternalResources waits for the channel to close before freeing the thread
 * pools. A decoded reply and an ApiException come back the same way, as returned objects, so
 * callers must check each one.
 */
package koal.pki.platform.api.share.http;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import koal.pki.platform.api.ex.ApiErrorCode;
import koal.pki.platform.api.ex.ApiException;
import koal.pki.platform.api.share.RequestContentType;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

/**
 * 对外提供的http同步消息发送接口
 */
public class HttpMessage {

	/**
	 * 客户端引导。
	 */
	private ClientBootstrap bootstrap = null;
	/**
	 * 连接URI的通道
	 */
	private Channel channel;
	/**
	 * http回复的处理器
	 */
	private HttpResponseHandler handler;
	/**
	 * 是否保持长连接
	 */
	boolean canRepeatSend = false;
	/**
	 * 
	 * @param uri
	 *            发送的地址
	 * @param host
	 *            服务器地址
	 * @param port
	 *            服务器端口
	 * @param canRepeatSend
	 *            短连接用false，长连接用true
	 */
	public HttpMessage(URI uri,String host,int port,boolean canRepeatSend,RequestContentType contentType) throws ApiException {
		// Boss and worker threads come from cached pools owned by this bootstrap;
		// releaseExternalResources is what stops them.
		bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		handler = new HttpResponseHandler(uri, host, canRepeatSend, contentType);
		bootstrap.setPipelineFactory(new HttpClientPipelineFactory(handler));

		// 创建连接, 获取通道
		ChannelFuture future = bootstrap.connect(new InetSocketAddress(host, port));
		// Blocks until the connect attempt settles; on failure the pools are freed here, so the
		// caller has nothing to release.
		channel = future.awaitUninterruptibly().getChannel();
		if (!future.isSuccess()) {
			future.getCause().printStackTrace();
			bootstrap.releaseExternalResources();
			throw new ApiException(ApiErrorCode.CONNECT_FAIL);  //对外抛出一个就可以了
		}
		this.canRepeatSend = canRepeatSend;
		// The handler needs this channel before startWriteMessage, which otherwise throws
		// IllegalArgumentException.
		handler.setConnectedChannel(channel);
	}

	/**
	 * 阻塞的方式，等待返回结果。当结果或者错误返回后，返回对象。 多线程环境下，若多个线程同时调用此函数时，返回的实际是哪个值，是未知的。这也不违反先来先服务的调用顺序。
	 * 
	 * @param reqBeSent
	 *            数据必须已经编码，它是DER规则编码过后的内容。
	 * @return 返回对象可能是TimeStampResp， 也可能是OCSPResponse，还可能是ApiException，客户在使用时需要判断一下。
	 */
	public Object query(byte[] reqBeSent) throws ApiException {
		// 放到list中
		List<byte[]> reqsBeSent = new ArrayList<byte[]>();
		reqsBeSent.add(reqBeSent);
		Object[] objs = new Object[reqsBeSent.size()];
		objs = this.query(reqsBeSent);
		return objs[0];
	}

	/**
	 * 阻塞的方式，等待返回结果。当结果或者错误返回后，返回对象。
	 * 多线程环境下，若多个线程同时调用此函数时，返回的实际是哪个值，是未知的。这也不违反先来先服务的调用顺序。
	 * @param reqsBeSent
	 * 数据必须已经编码，它是DER规则编码过后的内容。
	 * @return
	 * 返回对象可能是TimeStampResp，
	 * 也可能是OCSPResponse，还可能是ApiException，客户在使用时需要判断一下。
	 */
	public Object[] query(List<byte[]> reqsBeSent) throws ApiException {
		handler.startWriteMessage(reqsBeSent);
		Object[] objs = new Object[reqsBeSent.size()];
		for (int i = 0; i < objs.length; i++) {
			// Answers are taken in the order the handler queued them, so they pair with requests
			// only by position; an interrupt does not end the wait.
			objs[i] = handler.getResponse();
		}
		return objs;
	}

	/**
	 * 最后关闭连接
	 */
	public void releaseExternalResources() {
		// On a short connection the handler closes the channel itself after the last answer, so
		// only a long connection is closed here.
		if (canRepeatSend) {
			// 关闭通道
			channel.close().addListener(new ChannelFutureListener() {
				public void operationComplete(ChannelFuture future) {}
			});
		}
		// Blocks until the channel is closed, by this method, the handler or the server.
		channel.getCloseFuture().awaitUninterruptibly();
		bootstrap.releaseExternalResources();
	}
}
