/*
 * Wraps the server's account endpoints: loading an account at login, creating an account or a
 * vehicle, querying the device endpoint and asking for a password reset. Each public task method
 * returns a new, unstarted AsyncTask that the caller must execute. The task does HTTP in
 * doInBackground and reports in onPostExecute. Loading is two-stage: the load task parses the
 * account into fields and builds a default trip filter, then starts the GPS task. Only
 * GPSlistObtained hands the full set to the AccountServiceTaskListener. Those fields and erreur
 * are shared by every task on one instance, so values left by one call are still there in the
 * next.
 */
package miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI;

import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import miralin.com.miralin.NewApi.API.APIMiralinURL;
import miralin.com.miralin.NewApi.API.ServerResponse;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.AndroidAccountDTO_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.AndroidVehicleDTO_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.ContactDTO_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.GPSOdoDTO_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.UserDTO_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI.VehicleDTO_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.AndroidAccount_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.AndroidVehicle_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Contact_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.GPSOdo_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.TripFilter_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.User_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Vehicle_OldAPI;
import miralin.com.miralin.Tools.OdoHash;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the GPS task's listener, which is how the second stage of the account load reaches
 * this object.
 */
public class LoginServiceTask_OldAPI extends TaskAbstract_OldAPI implements
      APIMiralinURL, GPSServiceTask_OldAPI.GPSServiceTaskListener
{

	/**
	 * Server error labels with French and English texts; only one constant is defined.
	 */
	public enum ERROR_CODE
	{
		/**
		 * The constant's name differs from its label: toString returns "ACCESS_DENIED", and
		 * getCode returns 0.
		 */
		USERNAME_ALREADY_TAKEN("ACCESS_DENIED", "Ce courriel est déjà lié à un compte.", "Email already taken.", 0);


		private String name;
		private int code;
		private String message, messageEn;

		private ERROR_CODE(String name, String message, String messageEn, int code)
		{
			this.name = name;
			this.code = code;
			this.message = message;
			this.messageEn = messageEn;
		}

		/**
		 * Returns the label passed to the constructor, not the enum constant's own name, so
		 * valueOf on this result will not find the constant.
		 */
		public String toString()
		{
			return this.name;
		}

		public int getCode()
		{
			return code;
		}

		public String getMessage()
		{
			return message;
		}
		public String getMessageEn(){ return  messageEn;}
	}

	/**
	 * Callbacks from these tasks; an error string of null means the call succeeded.
	 */
	public interface AccountServiceTaskListener extends TaskListener_OldAPI
	{
		/**
		 * Receives everything the two-stage load gathered; on failure some or all of the objects
		 * may still be null.
		 */
		void accountObtained(String error, User_OldAPI user, Contact_OldAPI currentContact,
									ArrayList<GPSOdo_OldAPI> gpsList, ArrayList<Contact_OldAPI> contactList,
									ArrayList<Vehicle_OldAPI> vehicles, TripFilter_OldAPI tripFilter);

		void accountCreated(String error);
		void vehicleCreated(String error);

		/**
		 * result holds the userName echoed by the server, or an empty string when there is none.
		 */
		void forgetPasswordReceive(String error, String result);
	}

	// autre object
	private GPSServiceTask_OldAPI GpsServiceTask;

	// variable local au niveau de la classe
	ArrayList<GPSOdo_OldAPI> gpsList = null;

	/**
	 * Shared error slot: the load, device and password tasks write it, and GPSlistObtained
	 * forwards it to the listener.
	 */
	String erreur = null;

	/**
	 * Phone details collected once in the constructor and sent as headers by the create tasks.
	 */
	private String model;
	private String osVersion;
	private String screenResolution;

	/**
	 * Top-level keys of the account load JSON read in getLoadAccount's onPostExecute.
	 */
	private static final String USER = "user";
	private static final String GPSES = "gpses";
	private static final String CONTACT = "contact";
	private static final String CONTACT_LIST = "foreignContacts";
	private static final String VEHICLES = "vehicles";
	private static final String TRIP_FILTER = "tripFilter";

	//
	// Ojects obtained on server
	//

	// object User
	User_OldAPI user = null;

	// array of foreignContacts
	ArrayList<Contact_OldAPI> contacts = null;

	// current Contact
	Contact_OldAPI currentContact = null;

	// Array of vehicles
	ArrayList<Vehicle_OldAPI> vehicles = null;

	// Current TripFiltrer
	TripFilter_OldAPI tripFilter = null;

	/**
	 * Credentials are stored in static fields, so constructing another instance replaces them for
	 * every task that reads them.
	 */
	public LoginServiceTask_OldAPI(String urlMode, String login, String password)
	{
		super(urlMode, login, password);

		this.urlMode = urlMode;
		LoginServiceTask_OldAPI.username = login;
		LoginServiceTask_OldAPI.password = password;

		// The GPS task gets the same server mode and credentials and calls back into
		// GPSlistObtained here.
		this.GpsServiceTask = new GPSServiceTask_OldAPI(urlMode, login, password);
		this.GpsServiceTask.setListener(this);



		//////////////////////////////////
		this.model = android.os.Build.MODEL;
		this.osVersion = String.valueOf(android.os.Build.VERSION.RELEASE);

		// Uses the system display metrics, e.g. a 1080 by 1920 screen gives "1080 X 1920".
		int width = Resources.getSystem().getDisplayMetrics().widthPixels;
		int height = Resources.getSystem().getDisplayMetrics().heightPixels;
		screenResolution = String.valueOf(width) + " X " + String.valueOf(height);
		//////////////////////////////

	}

	/*
	 ********************************************************************************************
	 * GET USER ON SERVER                                                                       *
	 *------------------------------------------------------------------------------------------*
	 * AsyncTask retournant un User du serveur                                                  *
	 ********************************************************************************************
	 */
	public AsyncTask<Void, Void, ServerResponse> getLoadAccount()
	{
		return new AsyncTask<Void, Void, ServerResponse>()
		{
			// Suffix added to the log tag to show which task wrote the entry.
			private String METHOD_TAG = ".getLoadAccount()";

			@Override
			protected ServerResponse doInBackground(Void... params)
			{
				// Credentials travel URI-encoded in the path. The query flags set to 0 keep trips,
				// expenses, external contacts and archived vehicles out of the reply, which keeps
				// it small.
				URL getUrl = TaskAbstract_OldAPI.createURL(urlMode + "/app/api/accountService/load/" + Uri.encode(username)
						+ "/" + Uri.encode(password)
						+ "?trips=0&expenses=0&extcontacts=0&vehicleArchive=0");

				HttpURLConnection connection = TaskAbstract_OldAPI.connection(getUrl);
				connection = TaskAbstract_OldAPI.setCredential(connection);


				Log.d("LoginServiceTask_OldAPI" + METHOD_TAG, "Verification r\ufffdponse du serveur");
				// Any status other than 200, including 401, goes to the branch that reads the
				// error stream.
				int responseCode = TaskAbstract_OldAPI.getResponseCode(connection);
				Log.i("LoginServiceTask_OldAPI" + METHOD_TAG, "Response Code: " + responseCode);

				String requestResponse = null;
				// 200 = tout les données sont ok
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					requestResponse = TaskAbstract_OldAPI.getRequestResponse(connection);
					Log.i("LoginServiceTask_OldAPI" + METHOD_TAG, "Request Response: " + requestResponse);
				}
				// 401 ou toute autre erreur est traité comme une erreur
				else
				{
					// vv Note : par erreur je veux dire n'importe quoi autre que "HTTP_OK"
					String error = null; // si erreur, ce String contient l'erreur traitée et imprimée
					// Reads the error body so it can be logged or parsed later. If getErrorStream
					// returns null, the InputStreamReader constructor throws, the catch logs it
					// and requestResponse stays null.
					if (getUrl != null && connection != null)
					{
						try
						{
							InputStream in = connection.getErrorStream();
							InputStreamReader reader = new InputStreamReader(in);
							BufferedReader bufferedReader = new BufferedReader(reader, 8192);
							String line = null;
							requestResponse = "";

							// read the http response until the end of the stream
							while ((line = bufferedReader.readLine()) != null)
							{
								// Lines are joined with no separator, so line breaks in the body
								// are lost.
								requestResponse += line;
							}
							in.close();
							reader.close();
						}
						catch (Exception e)
						{
							error = e + "Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie " +
									"dans le streambuffer";
							Log.e("LoginServiceTask_OldAPI", error);
						}
					}
				}

				// Disconnects on every path, after the body has been read.
				TaskAbstract_OldAPI.deconnection(connection);


				// On a 200 the body holds the account JSON; otherwise it holds whatever error text
				// could be read, or null.
				return new ServerResponse(responseCode, requestResponse);
			}

			// venant de doInbackground()
			// binding final depuis le serveur
			@Override
			protected void onPostExecute(ServerResponse serverResponse)
			{
				// Runs on the UI thread once doInBackground has returned.
				super.onPostExecute(serverResponse);
				// 200 = tout les données sont ok
				if (serverResponse.getResponseCode() == HttpURLConnection.HTTP_OK)
				{

					String requestResponse = null;
					JSONObject jsObj = null;
					try
					{
						requestResponse = serverResponse.getRequestResponse();
						// A 200 with no body leaves every field untouched and notifies no
						// listener.
						if (requestResponse != null)
						{

							// Each getJSONObject or getJSONArray throws if its key is missing,
							// which skips the remaining steps and lands in the catch below.
							Log.d("LoginServiceTask_OldAPI" + METHOD_TAG, "transformation JSON en Objet User");
							// conversion du String en Object Json
							jsObj = new JSONObject(requestResponse);
							// conversion du jsonObject en User
							user = UserDTO_OldAPI.userDTOAdaptor(jsObj.getJSONObject(USER));
							// conversion du jsonObject en Current Contact
							currentContact = ContactDTO_OldAPI.contactDTOAdaptor(jsObj.getJSONObject(CONTACT));
							// conversion du jsonObject en ArrayList de voiture pour le User Courant
							vehicles = VehicleDTO_OldAPI.vehicleArrayListDTOAdaptor(jsObj.getJSONArray(VEHICLES));
							// conversion du jsonObject en ArrayList de contacts pour le User Courant
							contacts = ContactDTO_OldAPI.contactArrayListDTOAdaptor(jsObj.getJSONArray(CONTACT_LIST));

							// creation d'un trip filtrer par défaut sur le contact courant
							tripFilter = new TripFilter_OldAPI();
							// The default filter shows the current contact's trips plus trips with
							// no contact. A null currentContact makes getIdContact throw, so the
							// GPS task is then never started.
							tripFilter.setIncludeNullContact(true);
							// Starting the GPS task is what eventually notifies the listener,
							// through GPSlistObtained. Without it, a successful load reports
							// nothing.
							tripFilter.setContactId(currentContact.getIdContact());

							// Chargement de l'ensemble des GPS
							GpsServiceTask.getGPSList().execute();

							// si la liste de GPS est vide, on la charge depuis la réponse du serveur
							if(gpsList == null || gpsList.size()==0)
							{
								// Fallback list taken from the load reply. GPSlistObtained later
								// replaces gpsList with whatever list the GPS task returns, even
								// null.
								gpsList = GPSOdoDTO_OldAPI.ArrayListGPSOdoDTOAdaptor(jsObj.getJSONArray(GPSES));
							}

						}
					}
					catch (Exception e)
					{
						// Keeps an earlier message in erreur rather than overwriting it, so the
						// first recorded error is the one reported.
						if (erreur == null)
						{
							erreur = "UserDTO.userDTOAdaptor -> Erreur JSON User du serveur " + e;
							Log.e("LoginServiceTask_OldAPI" + METHOD_TAG, erreur);
						}
						// Until the GPS list is asked for (tripFilter not made yet), nothing else tells the listener
						if (tripFilter == null)
							((AccountServiceTaskListener) listener).accountObtained(erreur, user,
								currentContact, gpsList, contacts, vehicles, tripFilter);
					}

				}
				// 401 ou toute autre erreur est traité comme une erreur
				else
				{
					// Non-200 replies are reported at once with whatever account objects an
					// earlier call left in the fields.
					erreur = TaskAbstract_OldAPI.getServerError(serverResponse.getResponseCode(), "LoginServiceTask_OldAPI" + METHOD_TAG);
					((AccountServiceTaskListener) listener).accountObtained(erreur, user,
							currentContact, gpsList, contacts, vehicles, tripFilter);
				}
			}
		};
	}


	/**
	 * The urlMode parameter shadows the field, so the account is sent to the server passed in
	 * here.
	 */
	public AsyncTask<Void, Void, ServerResponse> createAccount(final String urlMode, final AndroidAccount_OldApi account)
	{
		return new AsyncTask<Void, Void, ServerResponse>()
		{
			@Override
			protected ServerResponse doInBackground(Void... params)
			{
				URL getUrl = TaskAbstract_OldAPI.createURL(urlMode + "/app/api/accountService/mobile");
				// Sends phone model, OS version and screen resolution along with a hash value from
				// OdoHash on the connection.
				HttpURLConnection connection = TaskAbstract_OldAPI.connectWithPhoneInformation(getUrl, OdoHash.encrypt(), osVersion, model, screenResolution);
				connection = TaskAbstract_OldAPI.setCredential(connection);

				// envoie du compte en JSON, via la connection 
				try
				{
					JSONObject jsObject = AndroidAccountDTO_OldApi.transfertToJson(account);
					String jsonStr = jsObject.toString();

					// Logs at most 500 characters: a 1200-character payload logs its first 500,
					// and an 80-character one logs all 80.
					int logSubString = jsonStr.length();
					logSubString = logSubString > 500 ? 500 : logSubString;
					Log.i("createAccount", "jsonTrip: " + jsonStr.substring(0, logSubString));
					// If the JSON conversion throws, no body is posted, but the code still reads
					// the response below.
					TaskAbstract_OldAPI.setRequestPost(connection, jsonStr, true);
				}
				catch (Exception e)
				{
					Log.e("createAccount", "EXception on JSON EXPENSE_DTO " + e.toString());
				}

				Log.d("createAccount", "Verification r\ufffdponse du serveur");
				// Reads the success body or the error body into the same variable, so both are
				// parsed for code and message.
				int responseCode = TaskAbstract_OldAPI.getResponseCode(connection);
				Log.i("createAccount", "Response Code: " + responseCode);
				String requestResponse;

				// 200 = tout les données sont ok
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					requestResponse = TaskAbstract_OldAPI.getRequestResponse(connection);
				}
				// 401 ou toute autre erreur est traité comme une erreur
				else
				{
					requestResponse = TaskAbstract_OldAPI.getRequestErrorResponse(connection);
				}

				// récupération du code et du message d'erreur
				int errorCode = -1;
				// Defaults stay at -1 and an empty string when the body is null or lacks "code" or
				// "message".
				String errorString = "";
				JSONObject jsonError;
				if (requestResponse != null)
				{
					try
					{
						jsonError = new JSONObject(requestResponse);
						errorCode = jsonError.getInt("code");
						errorString = jsonError.getString("message");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				// deconnection
				TaskAbstract_OldAPI.deconnection(connection);

				// Carries the parsed code and message so onPostExecute can map them to a
				// user-facing error.
				return new ServerResponse(responseCode, requestResponse, errorCode, errorString);
			}

			// venant de doInbackground()
			// binding final depuis le serveur
			@Override
			protected void onPostExecute(ServerResponse serverResponse)
			{
				super.onPostExecute(serverResponse);
				String error = null;

				if (serverResponse.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					// Account errors go through recognition of the server's code and message
					// rather than the HTTP status alone.
					error = TaskAbstract_OldAPI.getAccountRecongnitionError(serverResponse.getErrorCode(), serverResponse.getErrorMessage());
				}
				// A null error tells the listener the account was created.
				if (listener != null)
				{
					((LoginServiceTask_OldAPI.AccountServiceTaskListener) listener).accountCreated(error);
				}
				else
				{
					Log.e("createAccount", "listener null");
				}
			}
		};
	}


	/**
	 * Same request shape as createAccount, but posts the vehicle JSON to the vehicle service.
	 */
	public AsyncTask<Void, Void, ServerResponse> createVehicle(final String urlMode, final AndroidVehicle_OldApi vehicle)
	{
		return new AsyncTask<Void, Void, ServerResponse>()
		{
			@Override
			protected ServerResponse doInBackground(Void... params)
			{
				URL getUrl = TaskAbstract_OldAPI.createURL(urlMode + "/app/api/vehicleService/vehicles");
				// Passes an empty string where createAccount passes the OdoHash value.
				HttpURLConnection connection = TaskAbstract_OldAPI.connectWithPhoneInformation(getUrl, "", osVersion, model, screenResolution);
				connection = TaskAbstract_OldAPI.setCredential(connection);

				// envoie du véhicule en JSON, via la connection 
				try
				{
					JSONObject jsObject = AndroidVehicleDTO_OldApi.transfertToJson(vehicle);
					String jsonStr = jsObject.toString();

					int logSubString = jsonStr.length();
					logSubString = logSubString > 500 ? 500 : logSubString;
					Log.i("createAccount", "jsonTrip: " + jsonStr.substring(0, logSubString));
					TaskAbstract_OldAPI.setRequestPost(connection, jsonStr, true);
				}
				catch (Exception e)
				{
					Log.e("createAccount", "Exception on JSON EXPENSE_DTO " + e.toString());
				}

				Log.d("createAccount", "Verification r\ufffdponse du serveur");
				int responseCode = TaskAbstract_OldAPI.getResponseCode(connection);
				Log.i("createAccount", "Response Code: " + responseCode);
				String requestResponse;

				// 200 = tout les données sont ok
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					requestResponse = TaskAbstract_OldAPI.getRequestResponse(connection);
				}
				// 401 ou toute autre erreur est traité comme une erreur
				else
				{
					requestResponse = TaskAbstract_OldAPI.getRequestErrorResponse(connection);
				}

				// récupération du code et du message d'erreur
				int errorCode = -1;
				String errorString = "";
				JSONObject jsonError;
				if (requestResponse != null)
				{
					try
					{
						jsonError = new JSONObject(requestResponse);
						errorCode = jsonError.getInt("code");
						errorString = jsonError.getString("message");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				// deconnection
				TaskAbstract_OldAPI.deconnection(connection);
				return new ServerResponse(responseCode, requestResponse, errorCode, errorString);
			}

			// venant de doInbackground()
			// binding final depuis le serveur
			@Override
			protected void onPostExecute(ServerResponse serverResponse)
			{
				super.onPostExecute(serverResponse);
				String error = null;

				// Unlike createAccount, the error here comes from the HTTP status only; the parsed
				// code and message are ignored.
				if (serverResponse.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					// The tag passed in is only the context label used by getServerError.
					error = TaskAbstract_OldAPI.getServerError(serverResponse.getResponseCode(), "postExpense()");
				}
				if (listener != null)
				{
					((LoginServiceTask_OldAPI.AccountServiceTaskListener) listener).vehicleCreated(error);
				}
				else
				{
					Log.e("createAccount", "listener null");
				}
			}
		};
	}

	/**
	 * Issues a GET to the API root. It never calls the listener; its only lasting effect is the
	 * erreur it sets on a failed status.
	 */
	public AsyncTask<Void, Void, ServerResponse> getMobileDevices()
	{
		return new AsyncTask<Void, Void, ServerResponse>()
		{
			private String METHOD_TAG = ".getLoadAccount()";

			@Override
			protected ServerResponse doInBackground(Void... params)
			{
				// Builds the URL from the urlMode field, not from a parameter as the create tasks
				// do.
				URL getUrl = TaskAbstract_OldAPI.createURL(urlMode + "/app/api/");

				HttpURLConnection connection = TaskAbstract_OldAPI.connection(getUrl);
				connection = TaskAbstract_OldAPI.setCredential(connection);


				int responseCode = TaskAbstract_OldAPI.getResponseCode(connection);
				Log.i("LoginServiceTask_OldAPI" + METHOD_TAG, "Response Code: " + responseCode);

				String requestResponse = null;
				// 200 = tout les données sont ok
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					requestResponse = TaskAbstract_OldAPI.getRequestResponse(connection);
					Log.i("LoginServiceTask_OldAPI" + METHOD_TAG, "Request Response: " + requestResponse);
				}
				// 401 ou toute autre erreur est traité comme une erreur
				else
				{
					// vv Note : par erreur je veux dire n'importe quoi autre que "HTTP_OK"
					String error = null; // si erreur, ce String contient l'erreur traitée et imprimée
					if (getUrl != null && connection != null)
					{
						try
						{
							InputStream in = connection.getErrorStream();
							InputStreamReader reader = new InputStreamReader(in);
							BufferedReader bufferedReader = new BufferedReader(reader, 8192);
							String line = null;
							requestResponse = "";

							// read the http response until the end of the stream
							while ((line = bufferedReader.readLine()) != null)
							{
								requestResponse += line;
							}
							in.close();
							reader.close();
						}
						catch (Exception e)
						{
							error = e + "Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie " +
									"dans le streambuffer";
							Log.e("LoginServiceTask_OldAPI", error);
						}
					}
				}

				TaskAbstract_OldAPI.deconnection(connection);


				return new ServerResponse(responseCode, requestResponse);
			}

			// venant de doInbackground()
			// binding final depuis le serveur
			@Override
			protected void onPostExecute(ServerResponse serverResponse)
			{
				super.onPostExecute(serverResponse);
				// 200 = tout les données sont ok
				if (serverResponse.getResponseCode() == HttpURLConnection.HTTP_OK)
				{

					String requestResponse = null;
					try
					{
						// The body is read into a local and then discarded, so a 200 changes no
						// state.
						requestResponse = serverResponse.getRequestResponse();

					}
					catch (Exception e)
					{
						if (erreur == null)
						{
							Log.e("LoginServiceTask_OldAPI" + METHOD_TAG, erreur);
						}
					}

				}
				// 401 ou toute autre erreur est traité comme une erreur
				else
				{
					// This erreur is what GPSlistObtained later hands to the listener if an
					// account load follows.
					erreur = TaskAbstract_OldAPI.getServerError(serverResponse.getResponseCode(), "LoginServiceTask_OldAPI" + METHOD_TAG);
				}
			}
		};
	}

	/**
	 * Posts the address as userName and reports back through forgetPasswordReceive.
	 */
	public AsyncTask<Void, Void, ServerResponse> forgetPassword(final String urlMode, final String email)
	{
		return new AsyncTask<Void, Void, ServerResponse>()
		{
			private String METHOD_TAG = ".getLoadAccount()";

			@Override
			protected ServerResponse doInBackground(Void... params)
			{
				// Uses the v2 API path, unlike the other tasks, which call /app/api.
				URL getUrl = TaskAbstract_OldAPI.createURL(urlMode + "/api/v2/users/forgotPassword");

				HttpURLConnection connection = TaskAbstract_OldAPI.connection(getUrl);
				connection = TaskAbstract_OldAPI.setCredential(connection);

				// put only throws for an invalid value or null key; the body is then an empty JSON
				// object.
				JSONObject jObj = new JSONObject();
				try{
					jObj.put("userName", email);
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}

				// Posts the body before reading the status, since getResponseCode ends the request
				// phase of the connection.
				TaskAbstract_OldAPI.setRequestPost(connection, jObj.toString(), true);


				Log.d("LoginServiceTask_OldAPI" + METHOD_TAG, "Verification r\ufffdponse du serveur");
				int responseCode = TaskAbstract_OldAPI.getResponseCode(connection);
				Log.i("LoginServiceTask_OldAPI" + METHOD_TAG, "Response Code: " + responseCode);

				String requestResponse = null;
				// 200 = tout les données sont ok
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					requestResponse = TaskAbstract_OldAPI.getRequestResponse(connection);
					Log.i("LoginServiceTask_OldAPI" + METHOD_TAG, "Request Response: " + requestResponse);
				}
				// 401 ou toute autre erreur est traité comme une erreur
				else
				{
					// vv Note : par erreur je veux dire n'importe quoi autre que "HTTP_OK"
					String error = null; // si erreur, ce String contient l'erreur traitée et imprimée
					if (getUrl != null && connection != null)
					{
						try
						{
							InputStream in = connection.getErrorStream();
							InputStreamReader reader = new InputStreamReader(in);
							BufferedReader bufferedReader = new BufferedReader(reader, 8192);
							String line = null;
							requestResponse = "";

							// read the http response until the end of the stream
							while ((line = bufferedReader.readLine()) != null)
							{
								requestResponse += line;
							}
							in.close();
							reader.close();
						}
						catch (Exception e)
						{
							error = e + "Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie " +
									"dans le streambuffer";
							Log.e("LoginServiceTask_OldAPI", error);
						}
					}
				}

				TaskAbstract_OldAPI.deconnection(connection);


				return new ServerResponse(responseCode, requestResponse);
			}

			// venant de doInbackground()
			// binding final depuis le serveur
			@Override
			protected void onPostExecute(ServerResponse serverResponse)
			{
				super.onPostExecute(serverResponse);
				// 200 = tout les données sont ok
				String result = "";
				// The listener is called on every path below, with no null check on listener.
				if (serverResponse.getResponseCode() == HttpURLConnection.HTTP_OK)
				{

					// Clears any erreur left by an earlier task so a success reports null.
					erreur = null;
					try
					{
						if(serverResponse.getRequestResponse()!=null)
						{
							JSONObject jsObj = new JSONObject(serverResponse.getRequestResponse());

							try{
								// A reply without "userName" is still a success and gives an empty
								// result.
								result = jsObj.getString("userName");
							}
							catch(Exception e){result = "";}
						}
					}
					catch (Exception e)
					{
						if (erreur == null)
						{
							erreur = "forgetPassword -> Erreur JSON du serveur " + e;
							Log.e("LoginServiceTask_OldAPI" + METHOD_TAG, erreur);
						}
					}

				}
				// 401 ou toute autre erreur est traité comme une erreur
				else
				{
					try
					{
						// The error passed on is just the status number as text, e.g. a 404 reply
						// gives "404".
						erreur = String.valueOf(serverResponse.getResponseCode());
					}
					catch (Exception e)
					{
						erreur = serverResponse.getRequestResponse();
					}

				}

				((AccountServiceTaskListener) listener).forgetPasswordReceive(erreur, result);
			}
		};
	}

	/**
	 * Final step of the account load, called by the GPS task. It passes on the class field erreur,
	 * not the erreur argument, together with the objects stored by getLoadAccount.
	 */
	@Override
	public void GPSlistObtained(String erreur, ArrayList<GPSOdo_OldAPI> gpsList)
	{
		
		// Replaces any fallback list built from the load reply, so the GPS task's list wins.
		this.gpsList = gpsList;
		((AccountServiceTaskListener) listener).accountObtained(this.erreur, user, currentContact,
					this.gpsList, contacts, vehicles, tripFilter);
	}
}
