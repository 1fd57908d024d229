package unnamed;

import java.util.List;

/**
 * Redeclares inherited members. substitute takes a Qualifier and returns a FunctionDescriptor.
 */
public interface FunctionDescriptor extends CallableDescriptor {
    FunctionDescriptor substitute(Qualifier substitutor);

    ClassDescriptor getOriginal();

    @Override List<TypeParameter> getTypeParameters();

    @Override MediaKind getReturnType();
}
