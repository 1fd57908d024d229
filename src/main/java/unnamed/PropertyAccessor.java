package unnamed;

public abstract class PropertyAccessor extends PropertyBase implements PropertyDescriptor {
    public PropertyAccessor(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    @Override
    public Property.Signature2 getSignature() {
        // Throws ClassCastException unless the reflected property also implements
        // PropertyDescriptor.
        return ((PropertyDescriptor) getReflectedProperty()).getSignature();
    }

    @Override
    public CallableInfo getCallableInfo() {
        return ReflectionSupport.resolveProperty(this);
    }

    @Override
    public Object invoke(Object receiver) {
        // Same as get(receiver).
        return get(receiver);
    }
}
