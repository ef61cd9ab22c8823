// Stand-in for the dependency-injection source of the context a ContextChecker module carries.
package app.support;

public final class ContextModuleProvider implements InstanceProvider {
    public final ContextChecker module;

    public ContextModuleProvider(ContextChecker module) {
        this.module = module;
    }

    @Override
    public Object provide() {
        return module.context;
    }
}
