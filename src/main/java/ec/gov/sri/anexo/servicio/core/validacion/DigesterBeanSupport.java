/*
 * Base of the beans that Digester fills: keeps the parse root and the Concepto that validates the
 * bean once it is complete.
 */
package ec.gov.sri.anexo.servicio.core.validacion;

import org.apache.log4j.Logger;

public abstract class DigesterBeanSupport {
    private static final Logger LOG = Logger.getLogger(DigesterBeanSupport.class);

    private Object root;
    private Concepto concepto;

    public Object getRoot() {
        return root;
    }

    public void setRoot(Object root) {
        this.root = root;
    }

    public void setConcepto(Concepto concepto) {
        this.concepto = concepto;
    }

    /**
     * Hands this bean to its Concepto; without one, nothing happens. A failure is logged and the
     * parse goes on.
     */
    public void processNode() {
        if (concepto == null) {
            return;
        }
        try {
            concepto.validarConcepto(this);
        } catch (Exception e) {
            LOG.error("Error al validar " + getClass().getSimpleName(), e);
        }
    }
}
