/*
 * Sends a list of encoded requests as HTTP POSTs over one channel and turns each reply into a
 * decoded object or an ApiException placed on a blocking queue. startWriteMessage sends the first
 * request; each queued answer or writability change leads to the next through sendPingTraffic,
 * with curMessage and isSend tracking progress. When no request remains a short connection is
 * closed, and channelClosed adds errors for requests still unanswered, so the caller gets one
 * answer per request once the channel closes.
 */
package koal.pki.platform.api.share.http;

import kl.security.util.Base64;

import java.net.URI;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import kl.pki.platform.ocsp.asn.OCSPResponse;
import kl.pki.platform.ocsp.asn.custom.KoalCustomResponse;
import kl.pki.platform.tsa.asn.TimeStampResp;
import kl.security.asn1.DecodeException;

import koal.pki.platform.api.ex.ApiErrorCode;
import koal.pki.platform.api.ex.ApiException;
import koal.pki.platform.api.share.RequestContentType;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipelineCoverage;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.HttpChunk;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * http回复的处理器.
 */
@ChannelPipelineCoverage("one")
public class HttpResponseHandler extends SimpleChannelUpstreamHandler {

	private static final Logger logger = LoggerFactory.getLogger(HttpResponseHandler.class.getName());
	/**
	 * Only selects the Content-Type header of outgoing requests; replies are decoded by their own
	 * header.
	 */
	private RequestContentType requestContentType = RequestContentType.OCSP;// 默认是这个格式
	/**
	 * 总共的信息数量
	 */
	private int nbMessage = 0;
	/**
	 * 剩余尚未发送的信息数量
	 */
	private int curMessage;
	/**
	 * 控制信息的收、发匹配，最多只能是相同，不能出现已经发送的信息比已经返回的信息还多的情况
	 */
	private AtomicInteger isSend = new AtomicInteger(0);
	/**
	 * 可以发送多次信息，需要一个同步队列用于通知收取信息方检查结果
	 */
	final BlockingQueue<Object> answer = new LinkedBlockingQueue<Object>();
	/**
	 * uri和Host应该是一样的个，但还是拆分开来。
	 */
	private URI uri = null;
	/**
	 * host.
	 */
	private String host = null;

	/**
	 * 同步读取结果，线程被中断时继续等待
	 */
	public Object getResponse() {
		while (true) {
			try {
				// An interrupt is swallowed and the loop takes again, so the caller waits until
				// the handler queues something.
				return answer.take();
			} catch (InterruptedException e) {
				// 忽略中断，继续等待
			}
		}
	}

	/**
	 * 请求消息集合
	 */
	List<byte[]> reqsBeSent;

	/**
	 * 已连接的通道
	 */
	Channel connectChannel;

	/**
	 * 保持连接不断开，默认为false，则每次读取完成后，通道将关闭
	 */
	boolean canRepeatSend = false;

	/**
	 * 设置已连接的通道
	 * 
	 * @param connectedChannel
	 */
	public void setConnectedChannel(Channel connectedChannel) {
		this.connectChannel = connectedChannel;
	}

	/**
	 * 开始发送信息
	 * 
	 * @param reqsBeSent
	 */
	public void startWriteMessage(List<byte[]> reqsBeSent) {
		if (reqsBeSent == null || reqsBeSent.size() == 0) {
			throw new IllegalArgumentException("\u5f85\u53d1\u9001\u7684\u6d88\u606f\u4e3a\u7a7a");
		}
		if (connectChannel == null) {
			throw new IllegalArgumentException("\u5fc5\u987b\u5b8c\u6210\u8fde\u63a5\u540e\u518d\u8c03\u7528startWriteMessage");
		}
		// 一条信息一条信息的发送，　set到服务器有控制．
		this.nbMessage = reqsBeSent.size();
		// Counters reset on each call so one handler can serve several lists on a long connection;
		// with three requests both start at 3.
		this.curMessage = nbMessage;
		// Each send lowers isSend and each queued answer raises it, so isSend minus curMessage
		// equals answers queued: three requests, two sent, one answered gives 3-2+1=2 less 1, so
		// 1.
		this.isSend = new AtomicInteger(reqsBeSent.size());
		this.reqsBeSent = reqsBeSent;
		if (this.isSend.intValue() > 0)
			sendPingTraffic(connectChannel);
	}

	/**
	 * @param uri
	 *            发送的地址
	 * @param host
	 *            服务器地址
	 * @param canRepeatSend
	 *            能否重复发送
	 */
	public HttpResponseHandler(URI uri, String host, boolean canRepeatSend, RequestContentType contentType) {
		super();
		this.uri = uri;
		this.host = host;
		// 能否重复发送
		this.canRepeatSend = canRepeatSend;
		this.requestContentType = contentType;
	}

	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		logger.debug("\u5f00\u59cb\u53d1\u9001\u6d88\u606f");
	}

	/**
	 * Netty fires this when writability changes, so a request held back by a full write buffer
	 * goes out once it drains.
	 */
	public void channelInterestChanged(ChannelHandlerContext ctx, ChannelStateEvent e) {
		// 还继续发送信息
		generatePingTraffic(e);
	}

	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		// The logged figure is the count of requests sent doubled, one for each request and its
		// reply; three sent logs 6.
		logger.debug("\u7ed3\u675f\u53d1\u9001\u6d88\u606f" + ",\u5171\u6536\u53d1\u6d88\u606f" + (nbMessage - curMessage) * 2 + "\u6761");
		// Each request not yet answered, sent or not, gets an error answer so the caller does not
		// wait forever; isSend less curMessage counts the answers queued.
		while (isSend.get() - curMessage < nbMessage) {
			processErrorReponse(ApiErrorCode.ZERO_CONTENT_LENGTH);
		}
	}

	/**
	 * chunk 组合的bufer.
	 */
	private ChannelBuffer chunkBuf = null;

	/**
	 * 内容的类型.
	 */
	private String contentType = null;

	/**
	 * 处理返回的信息。状态码为200且分块时，先收集所有chunk再解析；否则直接解析返回内容。
	 */
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {

		// While readingChunks is set, each message is an HttpChunk of a body begun by a 200
		// chunked response, gathered in chunkBuf until the last chunk.
		if (this.readingChunks) {
			HttpChunk chunk = (HttpChunk) e.getMessage();
			if (chunk.isLast()) {
				this.readingChunks = false;
				// An empty gathered body is answered as ZERO_CONTENT_LENGTH; either way the next
				// request may then be sent.
				if (chunkBuf.readable()) {
					byte[] bytesRequest = new byte[chunkBuf.readableBytes()];
					chunkBuf.readBytes(bytesRequest);
					processReponseContent(bytesRequest, contentType);
					generatePingTraffic(e);
				} else {
					processErrorReponse(ApiErrorCode.ZERO_CONTENT_LENGTH);
					generatePingTraffic(e);
				}
			} else {
				chunkBuf.writeBytes(chunk.getContent());
			}
		} else {
			HttpResponse response = (HttpResponse) e.getMessage();
			List<String> contentTypeList = response.getHeaders("Content-Type");
			// Only the first Content-Type header counts; with none the type is null, which matches
			// no branch in processReponseContent and yields UNSUPPORT_CONTENT_TYPE.
			String responseContentType = contentTypeList.isEmpty() ? null : contentTypeList.get(0);
			if (response.getStatus().getCode() == 200 && response.isChunked()) {
				this.readingChunks = true;
				this.chunkBuf = ChannelBuffers.dynamicBuffer();//动态开辟buf,以生成新的content.
				this.contentType = responseContentType;

			} else {
				// A response that is not both 200 and chunked, error statuses included, is decoded
				// from its own body by its content type.
				ChannelBuffer content = response.getContent();
				if (content.readable()) {
					byte[] bytesRequest = new byte[content.readableBytes()];
					content.readBytes(bytesRequest);
					processReponseContent(bytesRequest, responseContentType);
					generatePingTraffic(e);
				} else {
					processErrorReponse(ApiErrorCode.ZERO_CONTENT_LENGTH);
					generatePingTraffic(e);
				}
			}
		}
	}

	/**
	 * 获取到正确内容，或者错误的情况下对内容进行解析与放入结果队列.
	 * 
	 * @param receivedBytes
	 *            返回的byte
	 */
	private void processReponseContent(byte[] receivedBytes, String contentType) {

		// Every path below queues exactly one object and raises isSend once, keeping one answer
		// per request.
		if (receivedBytes == null || receivedBytes.length == 0) {
			processErrorReponse(ApiErrorCode.ZERO_CONTENT_LENGTH);
		} else {

			// Types are compared case-insensitively against exact strings, so a header with
			// parameters after the type falls to the unsupported branch.
			if ("application/timestamp-reply".equalsIgnoreCase(contentType)) {
				// 时间戳的返回解析
				TimeStampResp response = new TimeStampResp();
				try {
					response.decode(receivedBytes);
					answer.offer(response);
					isSend.incrementAndGet();
				} catch (DecodeException e) {
					// 解析错误，返回明确的错误反馈。
					logger.error("decode content fail:");
					logger.error(new String(Base64.encode(receivedBytes)));
					processErrorReponse(ApiErrorCode.DECODE_CONTENT_FAIL);
				}
			}else if ("application/ocsp-response".equalsIgnoreCase(contentType)) {
				// ocsp返回解析
				OCSPResponse response = new OCSPResponse();
				try {
					response.decode(receivedBytes);
					answer.offer(response);
					isSend.incrementAndGet();
				} catch (DecodeException e) {
					// 解析错误，返回明确的错误反馈。
					logger.error("decode content fail:");
					logger.error(new String(Base64.encode(receivedBytes)));
					processErrorReponse(ApiErrorCode.DECODE_CONTENT_FAIL);
				}
			}else if ("application/koal-cert-status-query-response".equalsIgnoreCase(contentType)) {
				// 简单证书状态查询返回解析
				KoalCustomResponse response = new KoalCustomResponse();
				try {
					response.decode(receivedBytes);
					answer.offer(response);
					isSend.incrementAndGet();
				} catch (DecodeException e) {
					// 解析错误，返回明确的错误反馈。
					logger.error("decode content fail:");
					logger.error(new String(Base64.encode(receivedBytes)));
					processErrorReponse(ApiErrorCode.DECODE_CONTENT_FAIL);
				}
			} else if ("application/octet-stream".equalsIgnoreCase(contentType)) {
				processErrorReponse(ApiErrorCode.UNSUPPORT_CONTENT_TYPE);
			} else {
				logger.error("Wrong content type , can't processit " + contentType);
				processErrorReponse(ApiErrorCode.UNSUPPORT_CONTENT_TYPE);
			}
		}

	}

	/**
	 * Errors reach the caller as queued objects rather than thrown exceptions.
	 */
	private void processErrorReponse(ApiErrorCode errorCode) {
		answer.offer(new ApiException(errorCode));
		isSend.incrementAndGet();
	}

	private volatile boolean readingChunks; // 是否读取chunks

	/**
	 * Sends only while isSend is positive: for a single request isSend is 0 after it is sent, so a
	 * writability change does nothing; once its answer arrives isSend is 1, and nextMessage
	 * returns null, closing a short connection.
	 */
	private void generatePingTraffic(ChannelStateEvent e) {
		if (this.isSend.intValue() > 0) {
			Channel channel = e.getChannel();
			sendPingTraffic(channel);
		}
	}

	private void generatePingTraffic(MessageEvent e) {
		if (this.isSend.intValue() > 0) {
			Channel channel = e.getChannel();
			sendPingTraffic(channel);
		}
	}

	/**
	 * 防止拥堵， 当写缓存不满时，在发．这个检测异步的。如果没有发送完毕时，会继续发送没有发完的
	 * 
	 * @param channel
	 */
	private void sendPingTraffic(Channel channel) {
		// In Netty 3 the OP_WRITE interest bit is set while the channel is not writable, so
		// nothing is written while the buffer is full; channelInterestChanged retries later.
		if ((channel.getInterestOps() & Channel.OP_WRITE) == 0) {
			// 写能力比较弱，一条一条信息的写。 只在所有数据发送完毕后，才会退出
			byte[] sendMessage = nextMessage();
			// With no request left a short connection is closed, which leads to channelClosed; a
			// long one stays open for the next startWriteMessage.
			if (sendMessage == null) {
				if (!canRepeatSend) {
					logger.warn("Close channel");
					channel.close().addListener(new ChannelFutureListener() {
						public void operationComplete(ChannelFuture future) {}
					});
				}
				return;
			}
			isSend.decrementAndGet();
			// 生成缓存并且发送
			ChannelBuffer buf = ChannelBuffers.wrappedBuffer(sendMessage);
			// Each request is an HTTP/1.1 POST to the URI's ASCII form, with Content-Length equal
			// to the encoded byte count.
			HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST, uri.toASCIIString());
			request.setHeader("Host", host);
			// On a short connection only the last request of the list asks the server to close it.
			if (curMessage == 0 && !canRepeatSend)
				request.setHeader("Connection", "close");
			request.setHeader("Content-Type", requestContentType.getRealContentType());
			request.setHeader("Content-Length", String.valueOf(buf.readableBytes()));
			request.setContent(buf);
			Channels.write(channel, request);
		}

	}

	/**
	 * 获取当前需要发送的Traffic
	 * 
	 * @return 下一条待发送的信息，没有时为null
	 */
	private byte[] nextMessage() {
		// curMessage counts requests still unsent; zero means all have gone.
		if (curMessage == 0) {
			logger.warn("No more message");
			return null;
		}
		curMessage--;
		// Picks requests in list order: with three, curMessage becomes 2, 1, 0 and the indexes are
		// 3-2-1=0, then 1, then 2.
		return reqsBeSent.get(reqsBeSent.size() - curMessage - 1);
	}
}
