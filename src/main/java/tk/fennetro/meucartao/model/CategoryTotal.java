/*
 * One row of an invoice's breakdown by category: the invoice and category it belongs to, the
 * category's description, and the amount spent in it.
 */
package tk.fennetro.meucartao.model;

public class CategoryTotal {

    private long idFatura;
    private long idCategoria;
    private String descricao;
    /**
     * Sum of the invoice's installments in this category. Example: installments of 50 and 20 in
     * one category give 70.
     */
    private double valor;

    public long getIdFatura() {
        return idFatura;
    }

    public void setIdFatura(long idFatura) {
        this.idFatura = idFatura;
    }

    public long getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(long idCategoria) {
        this.idCategoria = idCategoria;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }
}
