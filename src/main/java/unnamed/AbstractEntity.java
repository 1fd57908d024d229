package unnamed;

/**
 * Builds module, default type and metadata descriptors through the storage manager on first
 * access.
 */
public abstract class AbstractEntity implements Entity {
    public final Identifier name;
    public final Lazy<Metadata> metadataLazy;
    public final Lazy<ModuleDescriptor> moduleLazy;
    public final Lazy<TypeDescriptor> defaultTypeLazy;

    public AbstractEntity(StorageManager manager, Identifier name) {
        this.name = name;

        // These initializers call getDescriptor(), so they must not run before the subclass can
        // supply it. Each runs on the first get() of its lazy.
        this.moduleLazy = manager.lazy(new Initializer<ModuleDescriptor>() {
            @Override
            public ModuleDescriptor create() {
                return Modules.createModule(AbstractEntity.this, getDescriptor());
            }
        });

        this.defaultTypeLazy = manager.lazy(new Initializer<TypeDescriptor>() {
            @Override
            public TypeDescriptor create() {
                return new DefaultTypeDescriptor(AbstractEntity.this.getDescriptor());
            }
        });

        this.metadataLazy = manager.lazy(new Initializer<Metadata>() {
            @Override
            public Metadata create() {
                return new DefaultMetadata(AbstractEntity.this);
            }
        });
    }

    @Override
    public Entity withQualifier(Qualifier qualifier) {
        // An empty qualifier returns this instance itself, not a wrapper.
        return qualifier.isEmpty() ? this : new ScopeWrapper(this, qualifier);
    }

    @Override
    public Metadata getMetadata() {
        return this.metadataLazy.get();
    }

    @Override
    public <R, D> R accept(Visitor<R, D> visitor, D data) {
        // Dispatches to the visitor's overload for this entity and passes data through.
        return visitor.visit(this, data);
    }

    @Override
    public TypeDescriptor getTypeDescriptor(Kind kind) {
        // A root kind gets the descriptor unwrapped. Every other kind gets a new WrappedType on
        // each call.
        if (kind.isRoot()) {
            return getDescriptor();
        }

        return new WrappedType(getDescriptor(), Qualifier.from(kind));
    }

    @Override
    public Entity asEntity() {
        return this;
    }

    @Override
    public Identifier getName() {
        return name;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        return moduleLazy.get();
    }

    @Override
    public TypeDescriptor getDefaultType() {
        return defaultTypeLazy.get();
    }
}
