/*
 * Stand-in for the service's validation library (not on Maven Central): a finding with a code, a
 * severity and a message.
 */
package ec.gov.sri.validacion;

public class CriticaEstandar implements Critica {

    private final Long codigo;
    private final Severidad severidad;
    private final String mensaje;

    public CriticaEstandar(Long codigo, Severidad severidad, String mensaje) {
        this.codigo = codigo;
        this.severidad = severidad;
        this.mensaje = mensaje;
    }

    public Long getCodigo() {
        return codigo;
    }

    public Severidad getSeveridad() {
        return severidad;
    }

    public String getMensaje() {
        return mensaje;
    }
}
