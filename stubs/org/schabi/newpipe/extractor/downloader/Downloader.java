// Stand-in for the NewPipe extractor's Downloader, which no registry here serves: called members only.
package org.schabi.newpipe.extractor.downloader;

import java.io.IOException;

public abstract class Downloader {
    /**
     * Unlike NewPipe's Downloader, whose execute also throws ReCaptchaException, this stub
     * declares only IOException.
     */
    public abstract Response execute(Request request) throws IOException;
}
