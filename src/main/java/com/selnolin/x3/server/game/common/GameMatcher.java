/*
 * Classifies a poker game by its name using rules loaded from a JSON list. Each rule holds a name
 * fragment, a comparison method and an optional structure and specialty. matchGame compares the
 * game's lowercased name with each rule in list order. It copies the non-null structure and
 * specialty of the first rule that matches onto the game.
 */
package com.selnolin.x3.server.game.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.server.filter.common.FilterVariables;

import java.io.IOException;
import java.util.List;

/**
 * Classe responsable du traitement d'un game à partir d'un nom
 */
public class GameMatcher {

	/**
	 * Le nom d'un game partiel à trouver
	 */
	private String name;

	/**
	 * La méthode de recherche
	 */
	private Method method;

	/**
	 * Le gameStructure associé au nom
	 */
	private FilterVariables.GameStructure structure;

	/**
	 * Le gameSpecialty associé au nom
	 */
	private FilterVariables.GameSpecialty specialty;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the method
	 */
	public Method getMethod() {
		return method;
	}

	/**
	 * @param method
	 *            the method to set
	 */
	public void setMethod(Method method) {
		this.method = method;
	}

	/**
	 * @return the structure
	 */
	public FilterVariables.GameStructure getStructure() {
		return structure;
	}

	/**
	 * @param structure
	 *            the structure to set
	 */
	public void setStructure(FilterVariables.GameStructure structure) {
		this.structure = structure;
	}

	/**
	 * @return the specialty
	 */
	public FilterVariables.GameSpecialty getSpecialty() {
		return specialty;
	}

	/**
	 * @param specialty
	 *            the specialty to set
	 */
	public void setSpecialty(FilterVariables.GameSpecialty specialty) {
		this.specialty = specialty;
	}

	public String toString() {
		return "GameMatcher{name='" + name + '\'' + ", method=" + method + ", structure=" + structure + ", specialty=" + specialty + '}';
	}

	public enum Method {
		EQUALS, STARTS_WITH, ENDS_WITH, CONTAINS
	}

	static public List<GameMatcher> loadGameMatchers(String json) {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL); // Inclut uniquement les champs non nuls
		// Unknown JSON properties are skipped instead of aborting the whole list.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		try {
			// The anonymous TypeReference keeps the generic List<GameMatcher> type, so Jackson
			// builds GameMatcher elements through the no-arg constructor and the setters.
			return objectMapper.readValue(json, new TypeReference<List<GameMatcher>>() {
			});
		} catch (IOException e) {
			e.printStackTrace();
			// A parse failure yields null rather than an empty list, so callers must check for
			// null.
			return null;
		}
	}

	static public void matchGame(List<GameMatcher> matchers, PokerGame game) {
		// Both sides are lowercased, so matching ignores case: "Hold'em Turbo" with CONTAINS
		// "turbo" matches.
		String gameName = game.getName().toLowerCase();

		for (GameMatcher matcher : matchers) {
			boolean match = false;
			// Each matcher needs a non-null name and method, otherwise this line or the switch
			// throws NullPointerException.
			String name = matcher.getName().toLowerCase();
			FilterVariables.GameStructure structure = matcher.getStructure();
			FilterVariables.GameSpecialty specialty = matcher.getSpecialty();

			switch (matcher.getMethod()) {
			case EQUALS:
				match = gameName.equals(name);
				if (match) {
					// A null structure or specialty leaves the game's current value, so a rule can
					// set only one of them.
					if (structure != null) {
						game.setGameStructure(structure);
					}
					if (specialty != null) {
						game.setGameSpecialty(specialty);
					}
				}
				break;
			case CONTAINS:
				// An empty name matches every game under CONTAINS, STARTS_WITH and ENDS_WITH.
				match = gameName.contains(name);
				if (match) {
					if (structure != null) {
						game.setGameStructure(structure);
					}
					if (specialty != null) {
						game.setGameSpecialty(specialty);
					}
				}
				break;
			case STARTS_WITH:
				match = gameName.startsWith(name);
				if (match) {
					if (structure != null) {
						game.setGameStructure(structure);
					}
					if (specialty != null) {
						game.setGameSpecialty(specialty);
					}
				}
				break;
			case ENDS_WITH:
				match = gameName.endsWith(name);
				if (match) {
					if (structure != null) {
						game.setGameStructure(structure);
					}
					if (specialty != null) {
						game.setGameSpecialty(specialty);
					}
				}
				break;
			}
			// The first matching rule wins and later ones are never tried, so list order sets
			// priority. If no rule matches, the game is left unchanged.
			if (match)
				return;
		}
	}

	public static void main(String[] args) {
		String filePath = "c:/dev/betclic.json";

		List<GameMatcher> objects = loadGameMatchers(filePath);

		// A null result means the JSON could not be read.
		if (objects != null) {
			// Affichage des objets lus
			for (GameMatcher obj : objects) {
				System.out.println(obj);

			}
		} else {
			System.out.println("Erreur lors de la lecture du fichier JSON.");
		}
	}

}
