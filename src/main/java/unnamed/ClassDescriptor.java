package unnamed;

import java.util.List;

/**
 * Combines several descriptor views. Substitution yields another ClassDescriptor.
 */
public interface ClassDescriptor extends DeclarationDescriptor, Annotated, MemberDescriptor, Substitutable<ClassDescriptor> {
    boolean isOperator();

    List<TypeParameter> getParameters();
}
