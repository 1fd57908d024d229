package unnamed;

public class ReflectionTypeFactory extends BaseReflectionFactory {

    /**
     * A null owner, or any owner that is not a ContainerImpl, gives EmptyContainer.INSTANCE, so
     * this never returns null.
     */
    public static ContainerImpl asClassDescriptor(CallableReference receiver) {
        DeclarationContainer container = receiver.getOwner();
        if (container instanceof ContainerImpl) return (ContainerImpl) container;
        return EmptyContainer.INSTANCE;
    }

    @Override
    public ReflectedFunction createFunction(FunctionReference receiver) {
        return new FunctionImpl(asClassDescriptor(receiver), receiver.getName(), receiver.getSignature(), receiver.getReceiver());
    }

    @Override
    public ReflectedClass getKotlinClass(Class receiver) {
        return ClassCache.get(receiver);
    }


    @Override
    public DeclarationContainer getPackage(Class receiver, String name) {
        // Builds a new PackageImpl on every call. No instance is reused between calls.
        return new PackageImpl(receiver, name);
    }


    @Override
    public PropertyDescriptor createAccessorProperty(PropertyAccessor receiver) {
        // The three property factories pass the same owner, name, signature and bound receiver,
        // and differ only in the implementation class.
        return new AccessorPropertyImpl<>(
                asClassDescriptor(receiver),
                receiver.getName(),
                receiver.getSignature(),
                receiver.getReceiver()
        );
    }

    @Override
    public ReflectiveProperty createReflectiveProperty(AbstractReflectiveProperty receiver) {
        return new ReflectivePropertyImpl<>(
                asClassDescriptor(receiver),
                receiver.getName(),
                receiver.getSignature(),
                receiver.getReceiver()
        );
    }

    @Override
    public ReflectedProperty createProperty(PropertyReference receiver) {
        return new PropertyImpl<>(
                asClassDescriptor(receiver),
                receiver.getName(),
                receiver.getSignature(),
                receiver.getReceiver()
        );
    }


    @Override
    public String renderLambda(LambdaObject type) {
        // Uses the superclass rendering when the lambda cannot be reflected or the result is not a
        // FunctionImpl.
        final ReflectedFunction function = LambdaReflector.reflect(type);
        if (function != null) {
            final FunctionImpl functionImpl = ReflectionUtil.asFunctionImpl(function);
            if (functionImpl != null) {
                final DescriptorRenderer asString = DescriptorRenderer.DEFAULT;
                return asString.render(functionImpl.getDescriptor());
            }
        }
        return super.renderLambda(type);
    }
}
