/*
 * Data holder for a purchase category: a stored id and its description text, which the tests
 * expect to be listed alphabetically.
 */
package tk.fennetro.meucartao.model;

public class Category {

    private long id;
    private String descricao;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
