/*
 * Load-tests an OCSP endpoint over plain HTTP. It encodes one OCSP request for the configured test
 * certificate, copies it into a batch, and hands the same batch to 50 ThreadOCSPClient tasks on a
 * thread pool. The main thread polls the pool until 50 tasks have completed. It then prints the
 * elapsed wall time and the success and failure totals read from the static counters in
 * MultiThreadStatics.
 */
package test.pki.platform.api.ocsp;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kl.pki.platform.ocsp.asn.OCSPRequest;
import kl.pki.platform.ocsp.helper.OCSPRequestCreator;

import koal.pki.platform.api.share.cfg.FindConfigFile;

import org.apache.log4j.PropertyConfigurator;

public class MultiThreadClient {
	
    public static void main(String[] args) throws Exception {
            // Exactly one argument, the endpoint URL, is required; any other count prints usage
            // and returns before anything is sent.
            if (args.length != 1) {
                    System.err.println("Usage: " + MultiThreadClient.class.getSimpleName() + " <URL>");
                    return;
            }
            // 初始化日志系统
    		String log4jFilePath = FindConfigFile.getLocaltionDir()+ File.separatorChar+"log4j.properties";
    		File log4jFile = new File(log4jFilePath);
    		// log4j is configured from log4j.properties in the directory FindConfigFile reports,
    		// and only when that file exists.
    		if(log4jFile.exists()){
    			PropertyConfigurator.configure(log4jFilePath);
    		}
            URI uri = new URI(args[0]);
            String scheme = uri.getScheme() == null? "http" : uri.getScheme();
            String host = uri.getHost() == null? "localhost" : uri.getHost();
            int port = uri.getPort() == -1? 80 : uri.getPort();

            if (!scheme.equals("http")) {
                    System.err.println("Only HTTP is supported.");
                    return;
            }
            // The request is built and DER-encoded once, and every batch entry is that same byte
            // array, so all tasks receive one shared list holding one payload.
            OCSPRequest ocspreq = OCSPRequestCreator.constructOCSPRequest(OcspTestConfig.getInstance().B64OCSPTESTCERT);
            byte[] singleReq = ocspreq.encode();
            int nBatchNum = 100;
            List<byte[]> reqs = new ArrayList<byte[]>();
            for(int j = 0 ; j < nBatchNum ; ++j){
            	reqs.add(singleReq);
            }
            // The core size equals the task count and the queue is unbounded, so each of the 50
            // submissions starts its own core thread and the maximum of 60 is never used.
            int nThreadNum = 50;
            ThreadPoolExecutor executor = new ThreadPoolExecutor(nThreadNum, nThreadNum + 10, 60, TimeUnit.SECONDS,
            		new LinkedBlockingQueue<Runnable>());
            ThreadOCSPClient[] runs = new ThreadOCSPClient[nThreadNum];
            for (int index = 0 ; index < nThreadNum; ++index){
            	runs[index] = new ThreadOCSPClient(uri, host, port, reqs);
            }
            // The start stamp is taken after the tasks are constructed, so construction time is
            // not measured.
            long beginStamp = System.currentTimeMillis();
            for (int index = 0 ; index < nThreadNum; ++index){
            	executor.execute(runs[index]);
            }
            // The completed count is checked once a second, so the end stamp falls on a poll;
            // tasks that all finish at 2.3 s are reported as roughly 3000 ms.
            while(executor.getCompletedTaskCount() < nThreadNum){
            	try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
            }
            long endStamp = System.currentTimeMillis();
            executor.shutdown();
            int nSuccessNum = MultiThreadStatics.getSuccessNum();
            int nFailNum = MultiThreadStatics.getFailNum();
            // The printed task total is computed rather than counted: 50 threads × 100 batch
            // entries = 5000.
            System.out.println("Run " + (nThreadNum * reqs.size()) + "times task in " + (endStamp - beginStamp) + " millonseconds");
            System.out.println("Success Num is " + nSuccessNum);
            System.out.println("Fail Num is " + nFailNum);
            // An explicit exit ends the process once the report is printed.
            System.exit(0);
    }
}
