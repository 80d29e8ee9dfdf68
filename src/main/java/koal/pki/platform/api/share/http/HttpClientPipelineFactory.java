/*
 * Builds each client channel's pipeline with the HTTP codec first and the response handler after
 * it, so the handler receives decoded HTTP objects.
 */
package koal.pki.platform.api.share.http;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.http.HttpClientCodec;

/**
 * HttpMessage的通道处理链：HTTP编解码，然后是回复处理器（它自己组合分块的回复）
 */
public class HttpClientPipelineFactory implements ChannelPipelineFactory {

	private final HttpResponseHandler handler;

	public HttpClientPipelineFactory(HttpResponseHandler handler) {
		this.handler = handler;
	}

	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();
		pipeline.addLast("codec", new HttpClientCodec());
		// The same handler instance goes into every pipeline this factory builds.
		pipeline.addLast("handler", handler);
		return pipeline;
	}
}
