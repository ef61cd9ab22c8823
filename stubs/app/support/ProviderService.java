// Stand-in for the Play Core split install service made from its parts.
package app.support;

public class ProviderService {
    public final SourceComponent source;
    public final FileComponent files;
    public final ServiceConfig config;
    public final WorkComponent work;

    public ProviderService(SourceComponent source, FileComponent files, ServiceConfig config, WorkComponent work) {
        this.source = source;
        this.files = files;
        this.config = config;
        this.work = work;
    }
}
