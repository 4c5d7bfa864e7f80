/*
 * Base for one validation concept. A subclass's validarConcepto inspects a report, reads shared
 * values through getVariable and records findings through addCritica.
 */
package ec.gov.sri.anexo.servicio.core.validacion;

import ec.gov.sri.validacion.Critica;

public abstract class Concepto {
	
	private CriticasConceptoHandler criticasHandler;
	protected VariablesGlobales variableHandler;
	
	/**
	 * Must be called before any other method; until then both handlers are null, and those calls
	 * would throw NullPointerException.
	 */
	public final void inicializar(CriticasConceptoHandler criticasHandler,VariablesGlobales variableHandler) {
		this.criticasHandler = criticasHandler;
		this.variableHandler = variableHandler;
		
	}
	
	public Object getVariable(String nombre){
		return this.variableHandler.getVariable(nombre);
	}
 
	public VariablesGlobales getVariableHandler(){
		return this.variableHandler;
	}
	
	
	public void addCritica(Critica critica){
		this.criticasHandler.addCritica(critica);
	}
	
	public abstract void validarConcepto(Object reporte) throws Exception;

}
